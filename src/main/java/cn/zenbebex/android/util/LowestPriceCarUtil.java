/*
 * Fetches the cheapest car for a trip from the server and applies it to a booking. Each method
 * returns at once unless the stored auto-choice setting is on; otherwise it shows the caller's
 * dialog and sends a GET through HttpUtil. When the reply has a zero resultcode, the car's fields
 * are copied into a RentCarBean and then into the given PickUpBean and TextView. The two methods
 * differ in endpoint, parameters, JSON field names and price suffix, and both dismiss the dialog
 * on any reply.
 */
package cn.zenbebex.android.util;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.bean.PickUpBean;
import cn.zenbebex.android.bean.RentCarBean;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class LowestPriceCarUtil {
	/**
	 * Works asynchronously: it returns right after queuing the request, and pickUp and tv change
	 * later in a callback. mDialog must not be null, since show() is called on it before any null
	 * check.
	 */
	public static void getLowestPriceCarHttp(final int caruseway,
			String townid, final Context context,
			final Dialog mDialog, final TextView tv, final PickUpBean pickUp) {
		// With the setting off, nothing is sent, no dialog appears, and tv and pickUp keep their
		// old values.
		if (!MApplication.getInstance().getmSpUtil().getAutoChoiceCarType()){
			return;
		}
		String url = URLManage.GetLowestPriceCar();
		RequestParams params = new RequestParams();
		// caruseway is sent as decimal text, so 4 becomes "4".
		params.put("caruseway", caruseway + "");
		params.put("townid", townid);

		mDialog.show();
		HttpUtil.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				if (mDialog != null) {
					mDialog.dismiss();
				}
			}

			@Override
			public void onSuccess(JSONObject obj) {
				super.onSuccess(obj);
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// optInt reads a missing resultcode as 0, so that reply takes the success branch;
				// data then decides between the message toast and the update.
				int resultcode = obj.optInt("resultcode");
				if (resultcode == 0) {
					JSONObject data = obj.optJSONObject("data");
					if (data == null)
						T.showShort(context, obj.optString("msg"));
					else {
						final RentCarBean rentCar = new RentCarBean();
						// json转bean
						if ("null".equals(data.optString("remark"))) {
							rentCar.setRemark("");
						} else {
							rentCar.setRemark(data.optString("remark"));
						}
						rentCar.setBrands(data.optString("brands"));
						rentCar.setCaruseway_id(data.optInt("caruseway_id"));
						rentCar.setDiscount_price(data
								.optInt("discount_price"));
						rentCar.setFee_includes(data.optString("fee_includes"));
						rentCar.setHour_price(data.optDouble("hour_price"));
						rentCar.setImg_url(data.optString("img_url"));
						rentCar.setKilo_price(data.optDouble("kilo_price"));
						rentCar.setPassenger_num(data.optInt("passenger_num"));
						rentCar.setRentcarid(data.optInt("rentcarid"));
						rentCar.setStart_price(data.optInt("start_price"));
						rentCar.setType_name(data.optString("type_name"));

						// The fee summary stored on pickUp puts fee_includes on its own line, then
						// the overtime price per minute and the extra-mileage price per kilometre,
						// both printed as doubles (1.5 shows as 1.5, 2 shows as 2.0).
						String orderInfo = rentCar.getFee_includes() + "\n"
								+ "超时："
								+ rentCar.getHour_price() + "元/分钟\n"
								+ "超里程："
								+ rentCar.getKilo_price() + "元/公里";

						// IDs and prices go to pickUp as strings, while the passenger count stays
						// an int.
						pickUp.setRentcarID(rentCar.getRentcarid() + "");
						pickUp.setRentcarName(rentCar.getType_name());
						pickUp.setOrderMoney(rentCar.getDiscount_price() + "");
						pickUp.setOrderInfo(orderInfo);
						pickUp.setMaxpassangerNum(rentCar.getPassenger_num());

						String unitStr = "";

						// Each suffix ends with the closing parenthesis that the text below opens.
						// Values 1, 2 and 6 share one suffix, and 7 gets the same suffix as the
						// default.
						if (caruseway == 6) {
							unitStr = "元/趟)";
						} else if (caruseway == 5) {
							unitStr = "元/半日)";
						} else if (caruseway == 1) {
							unitStr = "元/趟)";
						} else if (caruseway == 4) {
							unitStr = "元/日)";
						} else if (caruseway == 3) {
							unitStr = "元/次)";
						} else if (caruseway == 2) {
							unitStr = "元/趟)";
						} else if (caruseway == 7) {
							unitStr = "元/起)";
						} else {
							unitStr = "元/起)";
						}

						// For example, type name "A", discount price 200 and caruseway 4 give
						// "A(200元/日)".
						tv.setText(rentCar.getType_name()
								+ "("
								+ rentCar.getDiscount_price()
								+ unitStr);
					}

				} else {
					T.showShort(context, obj.optString("msg"));
				}

			}

		});

	}
	
	/**
	 * Follows the same flow as getLowestPriceCarHttp but for a hot line; the town is sent under
	 * the key townID and isOneWay is passed through as given.
	 */
	public static void getHotLineLowestPrice(String hotlineid,String isOneWay,String townid,final Context context,final Dialog mDialog,final TextView tv,final PickUpBean pickUp){
		if (!MApplication.getInstance().getmSpUtil().getAutoChoiceCarType()){
			return;
		}
		String url = URLManage.GetHotLineLowestPrice();
		RequestParams params = new RequestParams();
		params.put("townID", townid);
		params.put("hotlineid", hotlineid);
		params.put("isOneWay", isOneWay);
			
		mDialog.show();
		HttpUtil.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				if (mDialog != null) {
					mDialog.dismiss();
				}
			}

			@Override
			public void onSuccess(JSONObject json) {
				super.onSuccess(json);
				if (mDialog != null) {
					mDialog.dismiss();
				}
				try {
					// getInt and getJSONArray throw when a key is absent or has the wrong type,
					// and the catch below only prints the stack trace, so tv and pickUp stay
					// unchanged.
					int resultcode = json.getInt("resultcode");
					if (resultcode == 0) {
						RentCarBean rentCar = null;

						JSONArray cars = json.getJSONArray("data");

						if (cars != null && cars.length() > 0) {
							// Only the first element of data is used; an empty array or a first
							// element that is not an object leaves rentCar null, so nothing is
							// shown.
							JSONObject jo = (JSONObject) cars.opt(0);

							if (jo != null) {
								rentCar = new RentCarBean();

								if ("null".equals(jo.optString("others"))) {
									rentCar.setRemark("");
								} else {
									rentCar.setRemark(jo.optString("others"));
								}
								rentCar.setBrands(jo.optString("brandname"));
								rentCar.setDiscount_price(jo
										.optInt("discountprice"));
								rentCar.setFee_includes(jo
										.optString("feeIncludes"));
								rentCar.setHour_price(jo.optDouble("hourPrice"));
								rentCar.setImg_url(jo
										.optString("carTypeImage"));
								rentCar.setKilo_price(jo.optDouble("kiloPrice"));
								rentCar.setPassenger_num(jo
										.optInt("passengerNum"));
								rentCar.setRentcarid(jo.optInt("rentCarID"));
								rentCar.setStart_price(jo.optInt("startPrice"));
								rentCar.setType_name(jo
										.optString("typeName"));
							}

						}

						if (rentCar != null) {
							String orderInfo = rentCar.getFee_includes() + "\n"
									+ "超时："
									+ rentCar.getHour_price()
									+ "元/分钟\n"
									+ "超里程："
									+ rentCar.getKilo_price()
									+ "元/公里";

							pickUp.setRentcarID(rentCar.getRentcarid() + "");
							pickUp.setRentcarName(rentCar.getType_name());
							pickUp.setOrderMoney(rentCar.getDiscount_price()
									+ "");
							pickUp.setOrderInfo(orderInfo);
							pickUp.setMaxpassangerNum(rentCar.getPassenger_num());

							// The suffix here is fixed whatever isOneWay is, so type "A" at 150
							// shows "A(150元/趟)".
							tv.setText(rentCar.getType_name()
									+ "("
									+ rentCar.getDiscount_price()
									+ "元/趟)");
						}
					} else {
						T.showShort(context,
								json.optString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

}
