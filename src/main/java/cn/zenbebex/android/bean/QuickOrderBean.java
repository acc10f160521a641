/*
 * Stores one order's start and arrival IDs, car-use-way and car IDs, up and down addresses with
 * detail and position text, and passenger and user data. Accessors read and write each private
 * field directly with no defaults, so unset int fields read 0 and unset strings read null.
 */
package cn.zenbebex.android.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape. Adding, removing
 * or retyping a field makes earlier serialized instances unreadable.
 */
public class QuickOrderBean implements Serializable{

    /**
     * ID, carUseWayID, rentCarID and userID are ints while the country IDs are strings, so copying
     * rentCarID from a String field such as NowOrderBean's requires parsing.
     */
    private int ID;
    private String arriveCountryID;
    private int carUseWayID;
    private String downAddress;
    private String downAddressDetail;
    private String downPosition;
    /**
     * Separate from passangerName; each has its own accessors and neither fills the other.
     */
    private String name;
    private String passangerName;
    private String passangerPhone;
    private int rentCarID;
    private String startCountryID;
    private String upAddress;
    private String upAddressDetail;
    /**
     * upPosition and downPosition are plain strings; no coordinate format is checked or parsed
     * here.
     */
    private String upPosition;
    private int userID;

    /**
     * getID and setID use the capitalized field ID, which is separate from userID.
     */
    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getArriveCountryID() {
        return arriveCountryID;
    }

    public void setArriveCountryID(String arriveCountryID) {
        this.arriveCountryID = arriveCountryID;
    }

    public int getCarUseWayID() {
        return carUseWayID;
    }

    public void setCarUseWayID(int carUseWayID) {
        this.carUseWayID = carUseWayID;
    }

    public String getDownAddress() {
        return downAddress;
    }

    public void setDownAddress(String downAddress) {
        this.downAddress = downAddress;
    }

    public String getDownAddressDetail() {
        return downAddressDetail;
    }

    public void setDownAddressDetail(String downAddressDetail) {
        this.downAddressDetail = downAddressDetail;
    }

    public String getDownPosition() {
        return downPosition;
    }

    public void setDownPosition(String downPosition) {
        this.downPosition = downPosition;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassangerName() {
        return passangerName;
    }

    public void setPassangerName(String passangerName) {
        this.passangerName = passangerName;
    }

    public String getPassangerPhone() {
        return passangerPhone;
    }

    public void setPassangerPhone(String passangerPhone) {
        this.passangerPhone = passangerPhone;
    }

    public int getRentCarID() {
        return rentCarID;
    }

    public void setRentCarID(int rentCarID) {
        this.rentCarID = rentCarID;
    }

    public String getStartCountryID() {
        return startCountryID;
    }

    public void setStartCountryID(String startCountryID) {
        this.startCountryID = startCountryID;
    }

    public String getUpAddress() {
        return upAddress;
    }

    public void setUpAddress(String upAddress) {
        this.upAddress = upAddress;
    }

    public String getUpAddressDetail() {
        return upAddressDetail;
    }

    public void setUpAddressDetail(String upAddressDetail) {
        this.upAddressDetail = upAddressDetail;
    }

    public String getUpPosition() {
        return upPosition;
    }

    public void setUpPosition(String upPosition) {
        this.upPosition = upPosition;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

}
