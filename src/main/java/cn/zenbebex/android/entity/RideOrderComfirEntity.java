/*
 * Holds the values shown on the carpool order confirmation screen, all as Strings with plain
 * getters and setters. Several fields carry the same data as WindOrderList.Data's windprice,
 * typename, lastnum and depaturetime, but under camel-case names, so data moved between the two
 * types has to be mapped name by name. toString prints all seven fields for logging.
 */
package cn.zenbebex.android.entity;

/**
 * 拼车订单确认页面Java Bean
 * 
 *
 */
public class RideOrderComfirEntity {
    /**
     * Start and arrival addresses are free text, and nothing here checks that they are present.
     */
    private String startAddress;
    private String arriveAddress;
    private String carusewayName;
    private String departureTime;
    private String typeName;
    /**
     * The remaining seat or passenger count is kept as text; parse it before comparing or
     * counting.
     */
    private String lastNum;
    /**
     * The price is kept as text, so it is shown exactly as received and must be parsed before any
     * arithmetic.
     */
    private String windPrice;
    public String getStartAddress() {
        return startAddress;
    }
    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }
    public String getArriveAddress() {
        return arriveAddress;
    }
    public void setArriveAddress(String arriveAddress) {
        this.arriveAddress = arriveAddress;
    }
    public String getCarusewayName() {
        return carusewayName;
    }
    public void setCarusewayName(String carusewayName) {
        this.carusewayName = carusewayName;
    }
    public String getDepartureTime() {
        return departureTime;
    }
    public void setDepartureTime(String departureTime) {
        this.departureTime = departureTime;
    }
    public String getTypeName() {
        return typeName;
    }
    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
    public String getLastNum() {
        return lastNum;
    }
    public void setLastNum(String lastNum) {
        this.lastNum = lastNum;
    }
    public String getWindPrice() {
        return windPrice;
    }
    public void setWindPrice(String windPrice) {
        this.windPrice = windPrice;
    }
    /**
     * Lists all seven fields in declaration order, and unset fields print as "null".
     */
    @Override
    public String toString() {
        return "RideOrderComfirEntity [startAddress=" + startAddress + ", arriveAddress=" + arriveAddress + ", carusewayName=" + carusewayName + ", departureTime=" + departureTime + ", typeName=" + typeName + ", lastNum=" + lastNum + ", windPrice=" + windPrice + "]";
    }

}
