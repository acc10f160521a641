/*
 * Holds the data for rating a service order: departure time, order id and start address, plus
 * whether a remark was given, its text and the grade, all as Strings. The fields are declared
 * between and after the accessors, which Java allows anywhere in a class body. toString prints all
 * six fields for logging.
 */
package cn.zenbebex.android.entity;

public class EvaluateServiceEntity {
	
	
	@Override
	public String toString() {
		// Prints all six fields; a field that is unset shows as "null".
		return "EvaluateServiceEntity [departuretime=" + departuretime
				+ ", orderid=" + orderid + ", startaddress=" + startaddress
				+ ", isRemark=" + isRemark + ", remarkContent=" + remarkContent
				+ ", grade=" + grade + "]";
	}
	/**
	 * The remark flag is a String, so callers compare its text instead of testing a boolean.
	 */
	private String isRemark;
	private String remarkContent;
	
	
	public String getIsRemark() {
		return isRemark;
	}
	public void setIsRemark(String isRemark) {
		this.isRemark = isRemark;
	}
	public String getRemarkContent() {
		return remarkContent;
	}
	public void setRemarkContent(String remarkContent) {
		this.remarkContent = remarkContent;
	}
	public String getGrade() {
		return grade;
	}
	public void setGrade(String grade) {
		this.grade = grade;
	}
	/**
	 * Declared after its accessors; Java resolves fields across the whole class body, so the order
	 * of declarations does not matter.
	 */
	private String grade;
	
	
	//出发时间
	public String getDeparturetime() {
		return departuretime;
	}
	public void setDeparturetime(String departuretime) {
		this.departuretime = departuretime;
	}
	public String getOrderid() {
		return orderid;
	}
	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}
	public String getStartaddress() {
		return startaddress;
	}
	public void setStartaddress(String startaddress) {
		this.startaddress = startaddress;
	}

	private String departuretime;
	private String orderid;
	private String startaddress;
	

}
