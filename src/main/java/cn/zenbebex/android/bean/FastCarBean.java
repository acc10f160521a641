/*
 * A quick booking record that mirrors a saved order: its name, car-use way, car type id, pickup
 * and drop-off addresses with detail text, start and arrival area ids, passenger name and phone,
 * discounted price, both positions, car type name, both cities and the order details. Only userID
 * lacks a getter. Each position is a single "lng,lat" string, so using it as numbers means
 * splitting on the comma; for example, "116.40,39.90" gives longitude 116.40 and latitude 39.90.
 */
package cn.zenbebex.android.bean;

/**
 * A quick order saved on the server (快捷订车), listed by KuaiJieActivity.
 */
public class FastCarBean {

    /**
     * A String here, unlike the int ids of CouponBean and InvoiceBean, so comparing two ids means
     * comparing text.
     */
    private String ID;
    private String name; // 快捷订车名称
    private String userID;
    /**
     * The only int field, so it reads 0 when never set, while every other field reads null.
     */
    private int carUseWayID; // 用车方式
    private String rentCarID; // 车型id
    private String upAddress;
    private String upAddressDetail;
    private String downAddress;
    private String downAddressDetail;
    private String startCountryID;
    private String arriveCountryID;
    private String passangerName;
    private String passangerPhone;
    /**
     * Held as text, so it must be parsed before any price arithmetic. An unset value is null, not
     * "0".
     */
    private String discountprice;
    /**
     * The field and its accessors use the spelling upPositaion, while the drop-off counterpart is
     * spelled downPosition, so the two accessor names are not symmetric and callers must use them
     * exactly as written.
     */
    private String upPositaion; // "lng,lat" from upPosition
    private String downPosition; // "lng,lat"
    private String carType;
    private String upCity;
    private String downCity;
    private String rentDetail; // 订单详情

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public int getCarUseWayID() {
        return carUseWayID;
    }

    public void setCarUseWayID(int carUseWayID) {
        this.carUseWayID = carUseWayID;
    }

    public String getRentCarID() {
        return rentCarID;
    }

    public void setRentCarID(String rentCarID) {
        this.rentCarID = rentCarID;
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

    public String getStartCountryID() {
        return startCountryID;
    }

    public void setStartCountryID(String startCountryID) {
        this.startCountryID = startCountryID;
    }

    public String getArriveCountryID() {
        return arriveCountryID;
    }

    public void setArriveCountryID(String arriveCountryID) {
        this.arriveCountryID = arriveCountryID;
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

    public String getDiscountprice() {
        return discountprice;
    }

    public void setDiscountprice(String discountprice) {
        this.discountprice = discountprice;
    }

    public String getUpPositaion() {
        return upPositaion;
    }

    public void setUpPositaion(String upPositaion) {
        this.upPositaion = upPositaion;
    }

    public String getDownPosition() {
        return downPosition;
    }

    public void setDownPosition(String downPosition) {
        this.downPosition = downPosition;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public String getUpCity() {
        return upCity;
    }

    public void setUpCity(String upCity) {
        this.upCity = upCity;
    }

    public String getDownCity() {
        return downCity;
    }

    public void setDownCity(String downCity) {
        this.downCity = downCity;
    }

    public String getRentDetail() {
        return rentDetail;
    }

    public void setRentDetail(String rentDetail) {
        this.rentDetail = rentDetail;
    }
}
