/*
 * Collects the fields of a booking form, such as airport, car type, route, passenger, coupon,
 * invoice, SMS choice and duration, and is Serializable so it can be passed whole. Most getters
 * replace a null field with a fallback so callers building a request get no null: an empty string
 * for most text, "1" for useHour and "0" for SMSReceiver. Setters store values as given, including
 * null, and leave the fallback to the getter. The getters for airporoName, travelPlace,
 * vouchersID, caruseway and maxpassangerNum return the field unchanged.
 */
package cn.zenbebex.android.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape. Adding or changing
 * a field makes previously serialized instances fail to load.
 */
public class PickUpBean implements Serializable {

	private String airporoID = ""; // 机场id

	private String airporoName; // 机场名字

	private String rentcarID = ""; // 制定业务车型id
	
	/**
	 * Defaults to 4 until setMaxpassangerNum is called; nothing here compares it with
	 * passangerNum.
	 */
	private int maxpassangerNum = 4;//最大可选乘车人数

	private String rentcarName; // 车型名字

	private String flightNo = ""; // 航班号

	private String departureCityID = "";// 从哪送机

	private String startDetail = "";// 出发位置

	private String departureTime = "";// 出发日期

	private String targetCityID = "";// 去哪接机

	private String arriveAdress = "";// 目的地

	private String endposition = "";// 地图定位

	private String passangerName = "";// 乘车人姓名

	private String passangerTel = "";// 乘车人手机号

	private String passangerNum = "1";// 乘车人数

	private String couponID = "";// 优惠劵编号

	private String invoiceID = "";// 发票编号

	/**
	 * The field starts as "1", but a null set later reads back as "0" through getSMSReceiver, so
	 * the two defaults differ.
	 */
	private String SMSReceiver = "1";// 是否订阅短信

	private String remarks = "";// 备注

	private String verifycode = "";// 校验码

	/**
	 * A primitive int, so it is 0 until set and has no null fallback.
	 */
	private int caruseway;// 用车方式

	private String useHour = "1";// 用车时长

	private String ticketNum = "";

	private String mapposition = ""; // 用于界面显示的地图定位
	
	private String travelPlace;//跨城 旅游地点
	
	/**
	 * Starts as "" but its getter has no null fallback, so setVouchersID(null) reads back null.
	 */
	private String vouchersID = "";

	private String departureCityName;

	private String targetCityName;
	
	private String orderMoney;
	
	private String orderInfo;
	

	/**
	 * Sets useHour to "1" again, matching its initializer. A new instance therefore starts with
	 * both duration and passenger count at "1".
	 */
	public PickUpBean() {
		useHour = "1";
	}


	public String getVouchersID() {
		return vouchersID;
	}

	public void setVouchersID(String vouchersID) {
		this.vouchersID = vouchersID;
	}

	public String getTravelPlace() {
		return travelPlace;
	}

	public void setTravelPlace(String travelPlace) {
		this.travelPlace = travelPlace;
	}

	public int getCaruseway() {
		return caruseway;
	}

	public void setCaruseway(int caruseway) {
		this.caruseway = caruseway;
	}

	public String getAirporoID() {
		// For example, after setAirporoID(null) this returns "", so request building or string
		// joining never sees null.
		return airporoID == null ? "" : airporoID;
	}

	public void setAirporoID(String airporoID) {
		this.airporoID = airporoID;
	}

	public String getRentcarID() {
		return rentcarID == null ? "" : rentcarID;
	}

	public void setRentcarID(String rentcarID) {
		this.rentcarID = rentcarID;
	}

	public String getFlightNo() {
		return flightNo == null ? "" : flightNo;
	}

	public void setFlightNo(String flightNo) {
		this.flightNo = flightNo;
	}

	public String getDepartureCityID() {
		return departureCityID == null ? "" : departureCityID;
	}

	public void setDepartureCityID(String departureCityID) {
		this.departureCityID = departureCityID;
	}

	public String getStartDetail() {
		return startDetail == null ? "" : startDetail;
	}

	public void setStartDetail(String startDetail) {
		this.startDetail = startDetail;
	}

	public String getDepartureTime() {
		return departureTime == null ? "" : departureTime;
	}

	public void setDepartureTime(String departureTime) {
		this.departureTime = departureTime;
	}

	public String getTargetCityID() {
		return targetCityID == null ? "" : targetCityID;
	}

	public void setTargetCityID(String targetCityID) {
		this.targetCityID = targetCityID;
	}

	public String getArriveAdress() {
		return arriveAdress == null ? "" : arriveAdress;
	}

	public void setArriveAdress(String arriveAdress) {
		this.arriveAdress = arriveAdress;
	}

	public String getEndposition() {
		return endposition == null ? "" : endposition;
	}

	public void setEndposition(String endposition) {
		this.endposition = endposition;
	}

	public String getPassangerName() {
		return passangerName == null ? "" : passangerName;
	}

	public void setPassangerName(String passangerName) {
		this.passangerName = passangerName;
	}

	public String getPassangerTel() {
		return passangerTel == null ? "" : passangerTel;
	}

	public void setPassangerTel(String passangerTel) {
		this.passangerTel = passangerTel;
	}

	public String getPassangerNum() {
		// Uses TextUtils.isEmpty, so both null and "" fall back to "1". For example,
		// setPassangerNum("") then reads "1", while setPassangerNum("3") reads "3".
		return TextUtils.isEmpty(passangerNum) ? "1" : passangerNum;
	}

	public void setPassangerNum(String passangerNum) {
		this.passangerNum = passangerNum;
	}

	public String getCouponID() {
		return couponID == null ? "" : couponID;
	}

	public void setCouponID(String couponID) {
		this.couponID = couponID;
	}

	public String getInvoiceID() {
		return invoiceID == null ? "" : invoiceID;
	}

	public void setInvoiceID(String invoiceID) {
		this.invoiceID = invoiceID;
	}

	public String getSMSReceiver() {
		// Null reads as "0" here, unlike the "1" the field starts with; an empty string is
		// returned as is.
		return SMSReceiver == null ? "0" : SMSReceiver;
	}

	public void setSMSReceiver(String mSReceiver) {
		SMSReceiver = mSReceiver;
	}

	public String getRemarks() {
		return remarks == null ? "" : remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getVerifycode() {
		return verifycode == null ? "" : verifycode;
	}

	public void setVerifycode(String verifycode) {
		this.verifycode = verifycode;
	}

	public String getUseHour() {
		// Only null falls back to "1"; setUseHour("") reads back "" unchanged.
		return useHour == null ? "1" : useHour;
	}

	public void setUseHour(String useHour) {
		this.useHour = useHour;
	}

	public String getTicketNum() {
		return ticketNum == null ? "" : ticketNum;
	}
	
	

	public String getAirporoName() {
		// Unlike most neighboring getters, this returns null when no name was set.
		return airporoName;
	}

	public void setAirporoName(String airporoName) {
		this.airporoName = airporoName;
	}

	public void setTicketNum(String ticketNum) {
		this.ticketNum = ticketNum;
	}

	public String getRentcarName() {
		return rentcarName == null ? "" : rentcarName;
	}

	public void setRentcarName(String rentcarName) {
		this.rentcarName = rentcarName;
	}

	public String getMapposition() {
		return mapposition == null ? "" : mapposition;
	}

	public void setMapposition(String mapposition) {
		this.mapposition = mapposition;
	}


	public String getDepartureCityName() {
		return departureCityName == null ? "" : departureCityName;
	}

	public void setDepartureCityName(String departureCityName) {
		this.departureCityName = departureCityName;
	}

	public String getTargetCityName() {
		return targetCityName == null ? "" : targetCityName;
	}

	public void setTargetCityName(String targetCityName) {
		this.targetCityName = targetCityName;
	}

	public String getOrderMoney() {
		return orderMoney == null ? "" : orderMoney;
	}

	public void setOrderMoney(String orderMoney) {
		this.orderMoney = orderMoney;
	}

	public String getOrderInfo() {
		return orderInfo == null ? "" : orderInfo;
	}

	public void setOrderInfo(String orderInfo) {
		this.orderInfo = orderInfo;
	}

	/**
	 * Returns the int as stored; a setter value of 0 or less is not rejected here.
	 */
	public int getMaxpassangerNum() {
		return maxpassangerNum;
	}

	public void setMaxpassangerNum(int maxpassangerNum) {
		this.maxpassangerNum = maxpassangerNum;
	}

}
