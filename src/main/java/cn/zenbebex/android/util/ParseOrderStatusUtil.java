/*
 * Turns an order status code given as text into a Chinese display label. Text that fails to parse,
 * including null, becomes 0, and 0 and any code outside 1–12 and 99 give an empty string.
 */
package cn.zenbebex.android.util;

public class ParseOrderStatusUtil {
	public static String getOrderStatus(String orderstatusid) {
		String orderStatus = "";

		int orderstatusidInt = 0;

		try {
			orderstatusidInt = Integer.parseInt(orderstatusid);
		} catch (Exception e) {

		}

		switch (orderstatusidInt) {
		case 1:
			orderStatus = "等待确认";
			break;
		case 2:
			orderStatus = "等待服务";
			break;
		case 3:
			orderStatus = "服务中";
			break;
		case 4:
			orderStatus = "服务结束";
			break;
		case 5:
			orderStatus = "服务取消";
			break;
		case 6:
			orderStatus = "订单完成";
			break;
		case 7:
			orderStatus = "司机等待";
			break;
		case 8:
			orderStatus = "等待派车";
			break;
		case 9:
			orderStatus = "二次付款";
			break;
		case 10:
			orderStatus = "司机已经出发";
			break;
		case 11:
			orderStatus = "司机已经就位";
			break;
		case 12:
			orderStatus = "订单已经接取";
			break;
		case 99:
			orderStatus = "订单过期";
			break;

		}
		return orderStatus;
	}
}
