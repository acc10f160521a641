/*
 * Carries a result code and a list of carpool order entries, whose price, passenger count and
 * times are all kept as Strings.
 */
package cn.zenbebex.android.bean;

import java.util.List;

public class WindOrderList {
	/**
	 * 拼车订单状态码
	 */
	public int resultcode;
	
	/**
	 * 拼车订单对象
	 */
	public List<Data> data;
	
	/**
	 * A non-static inner class, so each Data instance is tied to an enclosing WindOrderList
	 * instance.
	 */
	public class Data{
		/**
		 * 拼车订单号
		 */
		public String orderid;
		/**
		 * 拼车价格
		 */
		public String windprice;
		/**
		 * 拼车类型名称
		 */
		public String typename;
		/**
		 * 拼车人数
		 */
		public String lastnum;
		
		/**
		 * The field is spelled "depaturetime", and any code that reads it must use that spelling.
		 */
		public String depaturetime;
		public String endcity;
		public String startcity;
		public String remark;
		
	}
}
