/*
 * Holds one address suggestion as three text fields, address, district and city, each with a plain
 * getter and setter. Nothing checks or normalises the values.
 */
package cn.zenbebex.android.bean;

/**
 * An address suggestion: place name, street address and city.
 */
public class SearchBean {

    private String address;
    private String district;
    private String city;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
