/*
 * Coupon holder whose id, name and cost can be read back. deadline, orderid, restrictions, sn,
 * startdate, status and userid have setters only, so no member of the class reads them back. cost
 * is an int face value, so it carries no fraction.
 */
package cn.zenbebex.android.bean;

/**
 * A coupon that can be used on an order (CouponPick).
 */
public class CouponBean {

    private int id;
    private String name;
    private int cost; // 面值
    private String deadline;
    private String orderid;
    private int restrictions;
    private String sn;
    private String startdate;
    /**
     * Int fields default to 0 when their setter is never called, so an unset id, cost or status
     * reads as 0, not null.
     */
    private int status;
    private int userid;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCost() {
        return cost;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setRestrictions(int restrictions) {
        this.restrictions = restrictions;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setStartdate(String startdate) {
        this.startdate = startdate;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }
}
