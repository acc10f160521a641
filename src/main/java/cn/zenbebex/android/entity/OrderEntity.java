/*
 * Holds an order's id, departure time, status code and start address with plain accessors. The
 * three-argument constructor leaves orderid null, so it must be set separately, and toString
 * leaves orderid out.
 */
package cn.zenbebex.android.entity;

public class OrderEntity {
	private String orderid;
	
	public String getOrderid() {
		return orderid;
	}
	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}
	public OrderEntity() {
		super();
	}
	/**
	 * Sets only departure time, status and start address; call setOrderid afterwards if the id is
	 * needed.
	 */
	public OrderEntity(String departuretime, int orderstatusid,
			String startaddress) {
		super();
		this.departuretime = departuretime;
		this.orderstatusid = orderstatusid;
		this.startaddress = startaddress;
	}
	/**
	 * Prints departure time, status and start address only; orderid is not included.
	 */
	public String toString() {
		return "OrderEntity [departuretime=" + departuretime
				+ ", orderstatusid=" + orderstatusid + ", startaddress="
				+ startaddress + "]";
	}
	private String departuretime;
	/**
	 * The status is an int code, and this class defines no meaning for its values.
	 */
	private int orderstatusid;
	private String startaddress;
	public String getDeparturetime() {
		return departuretime;
	}
	public void setDeparturetime(String departuretime) {
		this.departuretime = departuretime;
	}
	public int getOrderstatusid() {
		return orderstatusid;
	}
	public void setOrderstatusid(int orderstatusid) {
		this.orderstatusid = orderstatusid;
	}
	public String getStartaddress() {
		return startaddress;
	}
	public void setStartaddress(String startaddress) {
		this.startaddress = startaddress;
	}


}
