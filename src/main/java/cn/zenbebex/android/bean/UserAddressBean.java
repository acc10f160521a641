/*
 * A saved address: its id, address text, province and city ids, and location can be read through
 * getters. userID, remarks and sort are set-only.
 */
package cn.zenbebex.android.bean;

/**
 * An address the user saved.
 */
public class UserAddressBean {

    private int id;
    private int userID;
    private String address;
    private String provinceID;
    private String cityID;
    /**
     * One string, so split it on the comma for longitude, then latitude; for example,
     * "121.47,31.23" gives 121.47 and 31.23.
     */
    private String location; // "lng,lat"
    private String remarks;
    /**
     * Defaults to 0 when never set. With no getter, nothing in this class reads it.
     */
    private int sort;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getProvinceID() {
        return provinceID;
    }

    public void setProvinceID(String provinceID) {
        this.provinceID = provinceID;
    }

    public String getCityID() {
        return cityID;
    }

    public void setCityID(String cityID) {
        this.cityID = cityID;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
