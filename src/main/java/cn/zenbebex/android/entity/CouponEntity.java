/*
 * Holds a coupon's name, worth and expiry date as Strings with plain getters and setters.
 */
package cn.zenbebex.android.entity;

public class CouponEntity {

	/**
	 * Prints all three fields, and a field that is null prints as "null".
	 */
	public String toString() {
		return "CouponEntity [couponName=" + couponName + ", worth=" + worth + ", expiryDate=" + expiryDate + "]";
	}
	private String couponName;
	private String worth;
	private String expiryDate;
	public String getCouponName() {
		return couponName;
	}
	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}
	public String getWorth() {
		return worth;
	}
	public void setWorth(String worth) {
		this.worth = worth;
	}
	public String getExpiryDate() {
		return expiryDate;
	}
	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}
	
}
