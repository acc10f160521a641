/*
 * Describes one carpool order with its deduction, payment and passenger details, all held as
 * Strings with plain getters and setters. It implements Serializable so whole instances can go
 * through Java serialization; every field is a String, which is serializable too. Amounts, times,
 * counts and status stay as text, so code that sorts, sums or compares them must parse them first
 * and handle null or malformed values itself.
 */
package cn.zenbebex.android.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape, and adding or
 * removing a field changes it.
 */
public class WinOrderDetailBean implements Serializable {

	/**
	 * 抵扣时间
	 */
	private String deductime;
	/**
	 * 抵扣金额
	 */
	private String deductmoney;
	/**
	 * 用户id
	 */
	private String userId;
	/**
	 * 交易记录id
	 */
	private String wid;
	/**
	 * 拼车流水id
	 */
	private String worderid;
	/**
	 * 拼车订单号
	 */
	private String windid;
	/**
	 * 订单状态
	 */
	private String order_status;
	/**
	 * 拼车名称
	 */
	private String name;
	/**
	 * 拼车人数
	 */
	private String person_num;
	/**
	 * 支付时间
	 */
	private String pay_time;
	/**
	 * 订单金额
	 */
	private String order_money;
	/**
	 * 乘客手机号
	 */
	private String passengerphone;
	/**
	 * 订单时间
	 */
	private String createtime;
	
	/**
	 * The getter and setter names follow the field spelling "deductime", so renaming the field
	 * means renaming both accessors.
	 */
	public String getDeductime() {
		return deductime;
	}

	public void setDeductime(String deductime) {
		this.deductime = deductime;
	}
	
	public String getDeductmoney() {
		return deductmoney;
	}

	public void setDeductmoney(String deductmoney) {
		this.deductmoney = deductmoney;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getWid() {
		return wid;
	}

	public void setWid(String wid) {
		this.wid = wid;
	}

	public String getWorderid() {
		return worderid;
	}

	public void setWorderid(String worderid) {
		this.worderid = worderid;
	}

	public String getWindid() {
		return windid;
	}

	public void setWindid(String windid) {
		this.windid = windid;
	}

	/**
	 * Status is kept as text; its allowed values are not defined here.
	 */
	public String getOrder_status() {
		return order_status;
	}

	public void setOrder_status(String order_status) {
		this.order_status = order_status;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The passenger count is a String, so arithmetic on it needs parsing first.
	 */
	public String getPerson_num() {
		return person_num;
	}

	public void setPerson_num(String person_num) {
		this.person_num = person_num;
	}

	public String getPay_time() {
		return pay_time;
	}

	public void setPay_time(String pay_time) {
		this.pay_time = pay_time;
	}

	/**
	 * The order amount is a String; parse it before adding it to or subtracting the deduction
	 * amount.
	 */
	public String getOrder_money() {
		return order_money;
	}

	public void setOrder_money(String order_money) {
		this.order_money = order_money;
	}

	public String getPassengerphone() {
		return passengerphone;
	}

	public void setPassengerphone(String passengerphone) {
		this.passengerphone = passengerphone;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}


}
