/*
 * Describes one rentable car type with its prices, passenger capacity, brand, image link, fee note
 * and remark, all read and written through plain accessors.
 */
package cn.zenbebex.android.bean;

public class RentCarBean {

	private int caruseway_id;

	/**
	 * Start and discount prices are ints, while the per-kilometre and per-hour prices further down
	 * are doubles, so mixing them in arithmetic promotes the result to double.
	 */
	private int start_price;

	private int discount_price;

	private int passenger_num;

	private int rentcarid;
	private String brands;

	private String fee_includes;
	
	private String img_url;
	
	private String type_name;// 车型名字
	
	private String remark; // 备注


	private double kilo_price;

	private double hour_price;

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getBrands() {
		// Treats both null and the literal text "null" as missing and returns a fixed Chinese
		// label instead. For example, setBrands("null") reads back that label, while "" is
		// returned as is.
		return brands == null || "null".equals(brands) ? "未知车型" : brands;
	}

	public void setBrands(String brands) {
		this.brands = brands;
	}

	public int getCaruseway_id() {
		return caruseway_id;
	}

	public void setCaruseway_id(int caruseway_id) {
		this.caruseway_id = caruseway_id;
	}

	public int getDiscount_price() {
		return discount_price;
	}

	public void setDiscount_price(int discount_price) {
		this.discount_price = discount_price;
	}

	public String getFee_includes() {
		return fee_includes;
	}

	public void setFee_includes(String fee_includes) {
		this.fee_includes = fee_includes;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public int getPassenger_num() {
		return passenger_num;
	}

	public void setPassenger_num(int passenger_num) {
		this.passenger_num = passenger_num;
	}

	/**
	 * Returns the int id as set, or 0 when it was never set.
	 */
	public int getRentcarid() {
		return rentcarid;
	}

	public void setRentcarid(int rentcarid) {
		this.rentcarid = rentcarid;
	}

	public int getStart_price() {
		return start_price;
	}

	public void setStart_price(int start_price) {
		this.start_price = start_price;
	}

	public String getType_name() {
		return type_name;
	}

	public void setType_name(String type_name) {
		this.type_name = type_name;
	}

	public double getKilo_price() {
		return kilo_price;
	}

	public void setKilo_price(double kilo_price) {
		this.kilo_price = kilo_price;
	}

	public double getHour_price() {
		return hour_price;
	}

	public void setHour_price(double hour_price) {
		this.hour_price = hour_price;
	}


}
