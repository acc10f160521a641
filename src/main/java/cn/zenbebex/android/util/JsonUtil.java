/*
 * Static helpers that copy JSON objects from server replies into bean and entity objects. Each
 * single-object method reads fields by key with optString or optInt, so a missing key yields "" or
 * 0 and not an error. Each list method walks an array in order, calls the matching single-object
 * method, and skips any element whose getJSONObject throws JSONException after printing the stack
 * trace. Several mappers cut timestamp strings at fixed character positions, so those fields are
 * expected to be long enough.
 */
package cn.zenbebex.android.util;

import cn.zenbebex.android.bean.NowOrderBean;
import cn.zenbebex.android.entity.AccountWaterEntity;
import cn.zenbebex.android.entity.CouponEntity;
import cn.zenbebex.android.entity.DiscountEntity;
import cn.zenbebex.android.entity.EvaluateServiceEntity;
import cn.zenbebex.android.entity.InvoiceEntity;
import cn.zenbebex.android.entity.OrderEntity;
import cn.zenbebex.android.entity.RentCarLifeEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	/**
	 * Copies each discount field by key. Only the start and end times are changed, cut to their
	 * first ten characters.
	 */
	public static DiscountEntity getDiscount(JSONObject obj) {

		DiscountEntity discount = new DiscountEntity();
		discount.setCarusewayId(obj.optInt("carusewayId"));
		discount.setCityName(obj.optString("CityName"));
		discount.setCityId(obj.optString("cityId"));
		discount.setContent(obj.optString("Content"));
		discount.setContentUrl(obj.optString("ContentUrl"));
		discount.setCountyId(obj.optString("countyId"));
		discount.setDescription(obj.optString("description"));
		// substring(0, 10) keeps just the leading date part, so endtime is expected to have at
		// least ten characters.
		discount.setEndtime(obj.optString("endtime").substring(0, 10));
		discount.setId(obj.optInt("id"));
		discount.setImgfocus(obj.optString("Imgfocus"));
		discount.setImgurl(obj.optString("imgurl"));
		discount.setIsArticle(obj.optInt("IsArticle"));
		discount.setIsFocus(obj.optInt("IsFocus"));
		discount.setIsHide(obj.optInt("IsHide"));
		discount.setIsTop(obj.optInt("IsTop"));
		discount.setOrdernum(obj.optInt("ordernum"));
		discount.setPrice(obj.optInt("price"));
		discount.setProvinceId(obj.optString("provinceId"));
		discount.setRentCarId(obj.optInt("RentCarId"));
		discount.setStarttime(obj.optString("starttime").substring(0, 10));

		return discount;
	}

	/**
	 * Keeps the array order; an element that is not a JSON object is left out and the loop goes
	 * on.
	 */
	public static List<DiscountEntity> getDiscounts(JSONArray array) {

		List<DiscountEntity> list = new ArrayList<DiscountEntity>();
		for (int i = 0; i < array.length(); i++) {
			try {
				DiscountEntity discount = getDiscount(array.getJSONObject(i));
				list.add(discount);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Every field, including ones that look numeric such as ids, money and counts, is stored as a
	 * String. Key casing follows the server and varies from field to field.
	 */
	public static NowOrderBean getNowOrder(JSONObject obj) {

		NowOrderBean data = new NowOrderBean();
		data.setDepartureCity(obj.optString("departureCity"));
		data.setTargetCity(obj.optString("targetCity"));
		data.setCarType(obj.optString("CarType"));
		data.setCarUseWay(obj.optString("CarUseWay"));
		data.setAirPort(obj.optString("AirPort"));
		data.setUserType(obj.optString("UserType"));
		data.setOrderRemark(obj.optString("OrderRemark"));
		data.setId(obj.optString("id"));
		data.setCarNoAndPhone(obj.optString("CarNoAndPhone"));
		data.setDriverName(obj.optString("DriverName"));
		data.setDriverId(obj.optString("DriverId"));
		data.setUserName(obj.optString("UserName"));
		data.setOrderDate(obj.optString("orderDate"));
		data.setTicketNum(obj.optString("TicketNum"));
		data.setUserID(obj.optString("userID"));
		data.setPassengerName(obj.optString("passengerName"));
		data.setExtraFee(obj.optString("extraFee"));
		data.setDepartureCityID(obj.optString("departureCityID"));
		data.setTargetCityID(obj.optString("targetCityID"));
		data.setStartAddress(obj.optString("startAddress"));
		data.setStartAddressDetail(obj.optString("startAddressDetail"));
		data.setMapPoint(obj.optString("mapPoint"));
		data.setArriveAddress(obj.optString("arriveAddress"));
		data.setPassengerNum(obj.optString("passengerNum"));
		data.setOrderMoney(obj.optString("orderMoney"));
		data.setDeserveOrderMoney(obj.optString("deserveOrderMoney"));
		data.setPassengerPhone(obj.optString("passengerPhone"));
		data.setDepartureTime(obj.optString("departureTime"));
		data.setUseHour(obj.optString("useHour"));
		data.setRentCarID(obj.optString("rentCarID"));
		data.setInvoiceID(obj.optString("invoiceID"));
		data.setOrderMessage(obj.optString("orderMessage"));
		data.setFlightDate(obj.optString("flightDate"));
		data.setFlightNo(obj.optString("flightNo"));
		data.setPickupTime(obj.optString("pickupTime"));
		data.setAirportID(obj.optString("airportID"));
		data.setPaystatus(obj.optString("paystatus"));
		data.setUnpaidMoney(obj.optString("unpaidMoney"));
		data.setTotalMoney(obj.optString("totalMoney"));
		data.setFinishTime(obj.optString("finishTime"));
		data.setIsreceipts(obj.optString("isreceipts"));
		data.setOrderStatusID(obj.optString("orderStatusID"));
		data.setRealStartTime(obj.optString("realStartTime"));
		data.setOrderId(obj.optString("orderId"));
		data.setCarId(obj.optString("carId"));
		data.setJobNumber(obj.optString("JobNumber"));
		data.setEndPosition(obj.optString("EndPosition"));
		data.setUseTime(obj.optString("UseTime"));
		data.setUseKm(obj.optString("UseKm"));
		data.setOrderStatus(obj.optString("OrderStatus"));
		data.setYeePayID(obj.optString("YeePayID"));
		data.setYeePayID2(obj.optString("YeePayID2"));
		data.setSMSReceiver(obj.optString("SMSReceiver"));
		return data;
	}

	/**
	 * CreateTime is the only field converted, going through TimeUtil.getStringToCal instead of
	 * staying as text.
	 */
	public static RentCarLifeEntity getRentCarLife(JSONObject obj) {
		RentCarLifeEntity rentCarLife = new RentCarLifeEntity();
		rentCarLife.setContentUrl(obj.optString("ContentUrl"));
		rentCarLife.setCreateTime(TimeUtil.getStringToCal(obj
				.optString("CreateTime")));
		rentCarLife.setImgUrl(obj.optString("ImgUrl"));
		rentCarLife.setTitle(obj.optString("Title"));

		return rentCarLife;
	}

	public static List<NowOrderBean> getNowOrders(JSONArray array) {

		List<NowOrderBean> list = new ArrayList<NowOrderBean>();
		for (int i = 0; i < array.length(); i++) {
			try {
				NowOrderBean data = getNowOrder(array.getJSONObject(i));
				list.add(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public static List<RentCarLifeEntity> getRentCarLifes(JSONArray array) {
		List<RentCarLifeEntity> list = new ArrayList<RentCarLifeEntity>();
		for (int i = 0; i < array.length(); i++) {
			try {
				RentCarLifeEntity rentCarLife = getRentCarLife(array
						.getJSONObject(i));
				list.add(rentCarLife);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * The same flag is passed to getAccountWater for every element, so a single call returns
	 * entries of only one kind.
	 */
	public static List<AccountWaterEntity> getAccountWaters(JSONArray array,
			String flag) {
		List<AccountWaterEntity> list = new ArrayList<AccountWaterEntity>();
		for (int i = 0; i < array.length(); i++) {
			try {
				AccountWaterEntity water = getAccountWater(
						array.getJSONObject(i), flag);
				list.add(water);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * @param flag
	 *            0:查看所有帐户流水 1:返回已到余额
	 */
	public static AccountWaterEntity getAccountWater(JSONObject obj, String flag) {
		// "0".equals(flag) also handles a null flag, which takes the else branch.
		AccountWaterEntity water = new AccountWaterEntity();
		// Flag "0" reads datetime, balance and transId. Any other value reads createTime and
		// drawalsBalance, leaves orderId empty, and sets transId to the text "null".
		if ("0".equals(flag)) {
			// Joins characters 0–9 and 11–15 with a space, so "yyyy-MM-ddTHH:mm:ss" becomes
			// "yyyy-MM-dd HH:mm": the separator at index 10 becomes a space and the seconds are
			// dropped. At least 16 characters are needed.
			water.setTime(obj.optString("datetime").substring(0, 10) + " "
					+ obj.optString("datetime").substring(11, 16));
			water.setAction(obj.optString("action"));
			water.setBalance(obj.optString("balance"));

			water.setChangeMoney(obj.optString("money"));
			water.setOrderId(obj.optString("orderId"));
			water.setTransId(obj.optString("transId"));
			String type = obj.optString("type");
			// Only type "0" is labelled an expenditure; every other value, including a missing
			// type read as "", is labelled income.
			if ("0".equals(type)) {
				water.setType("支出");
			} else {
				water.setType("收入");
			}

			water.setWaterId(obj.optString("accountNumber"));
		} else {
			water.setTime(obj.optString("createTime").substring(0, 10) + " "
					+ obj.optString("createTime").substring(11, 16));
			water.setAction(obj.optString("action"));
			water.setBalance(obj.optString("drawalsBalance"));

			water.setChangeMoney(obj.optString("money"));
			water.setOrderId("");
			// transId is the literal four-letter text "null", not an empty string or a Java null.
			water.setTransId("null");
			String type = obj.optString("type");
			if ("0".equals(type)) {
				water.setType("支出");
			} else {
				water.setType("收入");
			}

			water.setWaterId(obj.optString("accountNumber"));
		}

		return water;
	}

	/**
	 * departuretime is cut the same way as in getAccountWater, giving "date HH:mm". The status id
	 * is kept as an int while the other fields stay strings.
	 */
	public static OrderEntity getOrder(JSONObject obj) {
		OrderEntity order = new OrderEntity();
		order.setDeparturetime(obj.optString("departuretime").substring(0, 10)
				+ " " + obj.optString("departuretime").substring(11, 16));
		order.setOrderstatusid(obj.optInt("orderstatusid"));
		order.setStartaddress(obj.optString("startaddress"));
		order.setOrderid(obj.optString("orderid"));
		return order;
	}

	/**
	 * Builds the list in array order, dropping any element that is not an object.
	 */
	public static List<OrderEntity> getOrders(JSONArray array) {
		List<OrderEntity> list = new ArrayList<OrderEntity>();
		for (int i = 0; i < array.length(); i++) {
			try {
				OrderEntity order = getOrder(array.getJSONObject(i));
				list.add(order);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public static EvaluateServiceEntity getEvaluateService(JSONObject obj) {
		EvaluateServiceEntity evaluateService = new EvaluateServiceEntity();
		// A JSON null in OrderRemark comes back from optString as the text "null", which marks an
		// order with no remark. Any other value is read as a nested object holding Content and
		// Score.
		if ("null".equals(obj.optString("OrderRemark"))) {
			evaluateService.setIsRemark("0");
		} else {
			JSONObject remark = obj.optJSONObject("OrderRemark");
			evaluateService.setIsRemark("1");
			evaluateService.setRemarkContent(remark.optString("Content"));
			evaluateService.setGrade(remark.optString("Score"));

		}
		// The key here is departureTime, in camel case, unlike the departuretime key in getOrder;
		// it is trimmed to 16 characters in the same way.
		evaluateService
				.setDeparturetime(obj.optString("departureTime").substring(0,
						10)
						+ " "
						+ obj.optString("departureTime").substring(11, 16));
		evaluateService.setOrderid(obj.optString("orderId"));
		evaluateService.setStartaddress(obj.optString("startAddress"));
		return evaluateService;
	}

	public static List<EvaluateServiceEntity> getEvaluateServices(JSONArray array) {
		List<EvaluateServiceEntity> list = new ArrayList<EvaluateServiceEntity>();
		for (int i = 0; i < array.length(); i++) {
			try {
				EvaluateServiceEntity evaluateService = getEvaluateService(array
						.getJSONObject(i));
				list.add(evaluateService);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public static CouponEntity getCoupon(JSONObject obj) {
		CouponEntity coupon = new CouponEntity();
		coupon.setCouponName(obj.optString("Name"));
		// Only the first ten characters of Deadline are kept.
		coupon.setExpiryDate(obj.optString("Deadline").substring(0, 10));
		// Worth is a display string built from two ints, e.g. Cost 10 and Restrictions 100 give
		// "10元/100元"; missing keys give "0元/0元".
		coupon.setWorth(obj.optInt("Cost") + "元/"
				+ obj.optInt("Restrictions") + "元");

		return coupon;
	}

	public static List<CouponEntity> getCoupons(JSONArray array) {
		List<CouponEntity> list = new ArrayList<CouponEntity>();
		for (int i = 0; i < array.length(); i++) {
			try {
				CouponEntity coupon = getCoupon(array.getJSONObject(i));
				list.add(coupon);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	/**
	 * Copies every field as a String. Keys mix lower camel case such as invoiceHead with
	 * capitalised ones such as TaxpayerID, matching the reply.
	 */
	public static InvoiceEntity getInvoice(JSONObject obj) {
		InvoiceEntity invoice = new InvoiceEntity();
		invoice.setId(obj.optString("id"));
		invoice.setOrderId(obj.optString("orderId"));
		invoice.setStatus(obj.optString("status"));
		invoice.setInvoiceType(obj.optString("invoiceType"));
		invoice.setInvoiceHead(obj.optString("invoiceHead"));
		invoice.setInvoiceAdress(obj.optString("invoiceAdress"));
		invoice.setInvoiceZipCode(obj.optString("invoiceZipCode"));
		invoice.setUserID(obj.optString("userID"));
		invoice.setInvoiceClass(obj.optString("invoiceClass"));
		invoice.setTaxpayerID(obj.optString("TaxpayerID"));
		invoice.setCompAdd(obj.optString("CompAdd"));
		invoice.setCompTel(obj.optString("CompTel"));
		invoice.setCompBank(obj.optString("CompBank"));
		invoice.setCompAccount(obj.optString("CompAccount"));
		invoice.setInvoicemoney(obj.optString("invoicemoney"));
		invoice.setInvoicemoneys(obj.optString("invoicemoneys"));
		return invoice;
	}

	/**
	 * Returns a concrete ArrayList, unlike the other list helpers here, which are typed as List.
	 */
	public static ArrayList<InvoiceEntity> getInvoices(JSONArray array) {
		ArrayList<InvoiceEntity> list = new ArrayList<InvoiceEntity>();
		for (int i = 0; i < array.length(); i++) {
			try {
				InvoiceEntity invoice = getInvoice(array
						.getJSONObject(i));
				list.add(invoice);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
}
