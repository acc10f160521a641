/*
 * One province node holding its name, a set-only id and the list of cities below it, forming the
 * top of the province, city and town tree. The city list stays null until setCityBeans is called.
 */
package cn.zenbebex.android.bean;

import java.util.ArrayList;

/**
 * A province of the area tree (CityPick), holding its cities.
 */
public class ProvinceBean {

    private String id;
    private String name;
    private ArrayList<CityBean> cityBeans;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<CityBean> getCityBeans() {
        return cityBeans;
    }

    public void setCityBeans(ArrayList<CityBean> cityBeans) {
        this.cityBeans = cityBeans;
    }
}
