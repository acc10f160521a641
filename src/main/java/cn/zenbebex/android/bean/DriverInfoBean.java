/*
 * Carries the driver and car card of an order: service count, distance and time, favourite count,
 * score, phone, plate number, head picture, car type, and whether the user keeps this driver as a
 * favourite. Every field has a getter and a setter. Counts and score are Strings as received, so
 * arithmetic on them needs parsing first. exsitFavo is the only int and reads 0 when it was never
 * set.
 */
package cn.zenbebex.android.bean;

/**
 * The driver and car card of an order (CarInfoActivity).
 */
public class DriverInfoBean {

    private String servNum; // 服务次数
    private String servKm;
    private String servTime;
    private String addFavoNum;
    private String score;
    private String phone;
    private String carNo;
    private String headPic;
    private String carType;
    private int exsitFavo; // 1 when the user keeps the driver as a favourite

    public String getServNum() {
        return servNum;
    }

    public void setServNum(String servNum) {
        this.servNum = servNum;
    }

    public String getServKm() {
        return servKm;
    }

    public void setServKm(String servKm) {
        this.servKm = servKm;
    }

    public String getServTime() {
        return servTime;
    }

    public void setServTime(String servTime) {
        this.servTime = servTime;
    }

    public String getAddFavoNum() {
        return addFavoNum;
    }

    public void setAddFavoNum(String addFavoNum) {
        this.addFavoNum = addFavoNum;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCarNo() {
        return carNo;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public int getExsitFavo() {
        return exsitFavo;
    }

    public void setExsitFavo(int exsitFavo) {
        this.exsitFavo = exsitFavo;
    }
}
