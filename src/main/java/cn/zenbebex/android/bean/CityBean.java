/*
 * One city node holding its name, an id that can be set but has no getter, and the list of towns
 * below it. The town list stays null until setTownBeans is called.
 */
package cn.zenbebex.android.bean;

import java.util.ArrayList;

/**
 * A city of the area tree (CityPick), holding its towns.
 */
public class CityBean {

    private String id;
    private String name;
    private ArrayList<TownBean> townBeans;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<TownBean> getTownBeans() {
        return townBeans;
    }

    public void setTownBeans(ArrayList<TownBean> townBeans) {
        this.townBeans = townBeans;
    }
}
