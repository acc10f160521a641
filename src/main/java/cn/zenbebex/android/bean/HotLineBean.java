/*
 * One hot line: its id, name, destination code and city, and a list of prices for each car type.
 */
package cn.zenbebex.android.bean;

import java.util.ArrayList;

/**
 * A hot inter-city line with its prices per car type.
 */
public class HotLineBean {

    private int hotlineid;
    /**
     * Set-only. The class has no getter for it.
     */
    private String imgUrl;
    private String linename; // "From-To"
    private String targetid; // town code
    private String targetcity;
    /**
     * Created empty at construction and given no setter, so it is never null. Prices are added
     * through getTypePrices(), which returns this same list rather than a copy.
     */
    private ArrayList<TypePrice> typePrices = new ArrayList<TypePrice>();

    public int getHotlineid() {
        return hotlineid;
    }

    public void setHotlineid(int hotlineid) {
        this.hotlineid = hotlineid;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getLinename() {
        return linename;
    }

    public void setLinename(String linename) {
        this.linename = linename;
    }

    public String getTargetid() {
        return targetid;
    }

    public void setTargetid(String targetid) {
        this.targetid = targetid;
    }

    public String getTargetcity() {
        return targetcity;
    }

    public void setTargetcity(String targetcity) {
        this.targetcity = targetcity;
    }

    public ArrayList<TypePrice> getTypePrices() {
        return typePrices;
    }
}
