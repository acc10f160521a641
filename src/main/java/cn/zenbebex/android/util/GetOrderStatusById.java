/*
 * Translates numeric order status codes 1 to 12 into a page number and a display label through two
 * separate switches. The two methods share no logic, so changing what a code means requires
 * editing both switches.
 */
package cn.zenbebex.android.util;

public class GetOrderStatusById {
	/**
	 * Written by every getOrderStatusById call and shared by all callers, so it holds whichever
	 * label was computed last.
	 */
	static String orderStatus;

	// 订单状态对应的页面编号
	public static int getToPageById(int status) {
		// Page numbers range from 1 to 5: status 1 gives 5, 9 gives 4, 3 and 4 give 3, and 7, 10,
		// 11 and 12 give 2; every other code, including unknown ones, falls to 1.
		int statuspage;
		switch (status) {
		case 1:// 待支付
			statuspage = 5;
			break;
		case 2: // 2：等待服务
			statuspage = 1;
			break;
		case 3: // 3：服务中
			statuspage = 3;
			break;
		case 4: // 4：服务结束
			statuspage = 3;
			break;
		case 5: // 5：取消
			statuspage = 1;
			break;
		case 6:// 6：完成
			statuspage = 1;
			break;
		case 7: // 7：司机已就位
			statuspage = 2;
			break;
		case 8:
			statuspage = 1;
			break;
		case 9:
			statuspage = 4;
			break;
		case 10: // 十：司机已出发
			statuspage = 2;
			break;
		case 11: // 十一：司机已就位
			statuspage = 2;
			break;
		case 12: // 十二 ：订单已接取
			statuspage = 2;
			break;
		default:
			statuspage = 1;
			break;
		}
		return statuspage;
	}

	public static String getOrderStatusById(int status) {
		// Unknown codes such as 0 or 13 return null, so callers must null-check before display;
		// codes 7 and 11 return the same label.
		switch (status) {
		case 1:// 待支付
			orderStatus = "等待付款";
			break;
		case 2: // 2：等待服务
			orderStatus = "等待服务";
			break;
		case 3: // 3：服务中
			orderStatus = "服务中";
			break;
		case 4: // 4：服务结束
			orderStatus = "服务结束";
			break;
		case 5: // 5：取消
			orderStatus = "订单已取消";
			break;
		case 6:// 6：完成
			orderStatus = "订单完成";
			break;
		case 7: // 7：司机已就位
			orderStatus = "司机已就位";
			break;
		case 8:
			orderStatus = "等待派车";
			break;
		case 9:
			orderStatus = "二次付款（未支付）";
			break;
		case 10: // 十：司机已出发
			orderStatus = "司机已出发";
			break;
		case 11: // 十一：司机已就位
			orderStatus = "司机已就位";
			break;
		case 12: // 十二 ：订单已接取
			orderStatus = "订单已接取";
			break;
		default:
			orderStatus = null;
			break;

		}
		return orderStatus;
	}

}
