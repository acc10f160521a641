/*
 * Shows a ride-sharing order named by the "orderId" extra, lets the user pick a seat count and
 * passenger, and submits the booking. Each onResume refreshes the passenger and credentials from
 * saved login data, unless a passenger was just picked. It then fetches the order details again.
 * The response fills the views and sets price and largestNum, which bound the seat buttons and
 * drive the shown cost. Submitting asks for confirmation, sends the booking, and on success opens
 * OrderSuccessActivity and finishes. Both requests share the single mDialog loading dialog, which
 * is dismissed on response or destroy.
 */
package cn.zenbebex.android.activity.zuche;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.activity.myinfo.FeeRelusActivity;
import cn.zenbebex.android.activity.myinfo.LoginAcActivity;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.entity.RideOrderComfirEntity;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.util.DialogUtil;
import cn.zenbebex.android.util.SharePreferenceUtil;
import cn.zenbebex.android.util.T;
import cn.zenbebex.android.view.TitleView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @ClassName: RideOrderConfirmationActivity
 * @Description: 顺风车订单确认
 */
public class RideOrderConfirmationActivity extends Activity implements
		View.OnClickListener {
	private TitleView titleView;
	private TextView useCarWay;// 用车方式
	private TextView carType;// 车辆类型
	private TextView getOnAddress;// 上车地址
	private TextView getOffAddress;// 下车地址
	private TextView goOffTime;// 出发时间
	private TextView max_num;// 最多可坐人数
	private TextView cost;// 费用
	private TextView seatNum;// 座位数
	private TextView riders;// 乘客
	private Button btn_submit_list;// 提交订单
	private LinearLayout ll_subtract;// 减
	private LinearLayout ll_add;// 加
	/**
	 * Starts at 1 and the buttons keep it between 1 and largestNum; it is sent as booknum and
	 * multiplies the unit price in showCost.
	 */
	private int num = 1;// 乘坐人数
	private LinearLayout ll_rider;// 乘客布局
	private RideOrderComfirEntity rideOrderComfir;
	private String orderId;
	private Dialog mDialog;
	private MApplication app;
	/**
	 * Used as the request code for ChangePassengerActivity and also as the result code set just
	 * before finishing after a successful submission.
	 */
	public static int REQUES_TCODE = 110;
	private SharePreferenceUtil spUtil;
	private String userId;
	private String verifyCode;
	/**
	 * Stays null until the order details carry a non-empty windprice; while null, showCost leaves
	 * the cost text untouched.
	 */
	private Double price;// 价格
	/**
	 * Parsed from lastnum and 0 until details arrive, so before then the add button does nothing
	 * and submit shows the no-seat message.
	 */
	private int largestNum;// 最多可选人数
	private String passengername;
	private String passengerphone;
	private TextView tv_fee_relus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ride_order_confirmation);
		app = MApplication.getInstance();
		spUtil = app.getmSpUtil();
		// orderId must be read here, since the request sent from onResume (which follows onCreate)
		// uses it.
		getIntentData();
		init();
	}

	private void getIntentData() {
		orderId = getIntent().getStringExtra("orderId");
	}

	private void init() {
		titleView = (TitleView) findViewById(R.id.ride_order_confir_title);
		useCarWay = (TextView) findViewById(R.id.use_car_way);
		carType = (TextView) findViewById(R.id.car_type);
		getOnAddress = (TextView) findViewById(R.id.get_on_address);
		getOffAddress = (TextView) findViewById(R.id.get_off_address);
		goOffTime = (TextView) findViewById(R.id.go_off_time);
		max_num = (TextView) findViewById(R.id.max_num);
		cost = (TextView) findViewById(R.id.cost);
		seatNum = (TextView) findViewById(R.id.seat_num);
		riders = (TextView) findViewById(R.id.riders);
		ll_subtract = (LinearLayout) findViewById(R.id.subtract_num);
		ll_add = (LinearLayout) findViewById(R.id.add_num);
		btn_submit_list = (Button) findViewById(R.id.btn_submit_list);
		ll_rider = (LinearLayout) findViewById(R.id.ll_rider);
		tv_fee_relus = (TextView) findViewById(R.id.tv_fee_relus);
		ll_subtract.setOnClickListener(this);
		ll_add.setOnClickListener(this);
		btn_submit_list.setOnClickListener(this);
		ll_rider.setOnClickListener(this);
		tv_fee_relus.setOnClickListener(this);
		titleView.setTitle("订单确认");
		titleView.setLeftButton("",
				new TitleView.OnLeftButtonClickListener() {

					@Override
					public void onClick(View button) {
						finish();
					}

				});
	}

	@Override
	public void onClick(View v) {
		// Logged-out users are sent to login only from the passenger row and submit button; fee
		// rules and seat buttons still work.
		if (!app.getmSpUtil().getLogin()) {
			if (v.getId() == R.id.ll_rider || v.getId()==R.id.btn_submit_list) {
				Intent intent = new Intent(getApplicationContext(),
						LoginAcActivity.class);
				startActivity(intent);
				return;
			}
		}
		switch (v.getId()) {
		case R.id.tv_fee_relus:
			Intent intent = new Intent(this, FeeRelusActivity.class);
			startActivity(intent);
			break;
		case R.id.subtract_num:// 减少座位数
			if (num > 1) {
				num--;
				seatNum.setText(num + "");
				showCost();
			}
			break;
		case R.id.add_num:// 增加座位数
			// For example, with largestNum 3 and num already 3, pressing add changes nothing.
			if (num < largestNum) {
				num++;
				seatNum.setText(num + "");
				showCost();
			}
			break;
		case R.id.ll_rider:// 选择更换乘客
			Intent intents = new Intent(getApplicationContext(),
					ChangePassengerActivity.class);
			intents.putExtra("rname", passengername);
			intents.putExtra("tel", passengerphone);
			startActivityForResult(intents, REQUES_TCODE);
			break;
		case R.id.btn_submit_list:// 提交订单
			// Checks run in order: no seats left, zero seats chosen, then an empty passenger line;
			// only when all pass is the confirm dialog shown.
			if (largestNum<=0) {
				T.showShort(getApplicationContext(),
						R.string.tost_no_seat);
			}else if (num == 0) {
				T.showShort(getApplicationContext(),
						R.string.tost_seat_0);
			} else if (TextUtils.isEmpty(riders.getText())) {
				T.showShort(getApplicationContext(),
						R.string.fill_in_the_passager);
			}else{
				// The request is sent only from the dialog's ok callback; cancel does nothing and
				// leaves the form as it was.
				DialogUtil
				.getTipsDialog(
						this,
						"提示",
						"提交订单后请立即进行支付，否则系统不会保留此订单，是否提交订单并支付？",
						new DialogUtil.OnClickButtonListener() {

							@Override
							public void ok(Bundle bundle) {
								submitOrder();
							}

							@Override
							public void cancel() {
							}
						})
				.show();
			}
			break;
		}
	}

	/** Shows the unit price times the seat count; nothing while the order gave no price. */
	private void showCost() {
		if (price != null) {
			// The Double product is concatenated directly, so price 25.5 with num 2 shows "51.0元".
			cost.setText((price * num) + "元");
		}
	}

	// 提交订单
	private void submitOrder() {
		mDialog = DialogUtil.getLoadingDialog(this);
		mDialog.show();
		String url = URLManage.ShunFengCheSubmitOrder();
		RequestParams params = new RequestParams();
		params.put("orderid", orderId);
		// userId and verifyCode are filled in onResume only while logged in; onClick sends
		// logged-out users to login before reaching here.
		params.put("userid", userId);
		params.put("verifycode", verifyCode);
		params.put("booknum", num + "");
		params.put("passengername", passengername);
		params.put("passengerphone", passengerphone);
		params.put("device", "3");
		HttpUtil.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable throwable) {
				// Routes failures with a plain string body into the JSONArray overload, so both
				// paths dismiss the dialog and show the same toast.
				onFailure(statusCode, headers, throwable, (JSONArray) null);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// A status of 0 means no HTTP status was received and is shown as a network
				// failure; any other code is shown as a server failure.
				if (statusCode == 0) {
					T.showLong(getApplicationContext(),
							R.string.http_failure);
				} else {
					T.showLong(getApplicationContext(),
							R.string.server_failure);
				}
			}

			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// A resultcode of "0" is success; any other value shows the server's msg and keeps
				// this screen open.
				if (response.optString("resultcode").equals("0")) {
					JSONObject array = response.optJSONObject("data");
					String windId = array.optString("windid");
					String balance = array.optString("balance");
					String ordermoney = array.optString("ordermoney");
					Intent intent = new Intent(RideOrderConfirmationActivity.this, OrderSuccessActivity.class);
					intent.putExtra("orderid", windId);
					intent.putExtra("totalId", orderId);
					// balance must be a numeric string, since Double.parseDouble throws on an
					// empty or non-numeric value.
					intent.putExtra("balance", Double.parseDouble(balance));
					intent.putExtra("orderMoney", ordermoney);
					// The result code is set before finish so that the activity that started this
					// one receives it.
					setResult(REQUES_TCODE);
					startActivity(intent);
					finish();
				} else {
					T.showShort(getApplicationContext(),
							response.optString("msg"));
				}
			}

		});
	}

	// 获取订单信息
	private void getOrderData() {
		mDialog = DialogUtil.getLoadingDialog(this);
		mDialog.show();
		String url = URLManage.GetWindOrderDetail();
		RequestParams params = new RequestParams();
		params.put("orderId", orderId);
		HttpUtil.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable throwable) {
				onFailure(statusCode, headers, throwable, (JSONArray) null);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				if (mDialog != null) {
					mDialog.dismiss();
				}
				if (statusCode == 0) {
					T.showLong(getApplicationContext(),
							R.string.http_failure);
				} else {
					T.showLong(getApplicationContext(),
							R.string.server_failure);
				}
			}

			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				if (mDialog != null) {
					mDialog.dismiss();
				}
				if (response.optString("resultcode").equals("0")) {
					rideOrderComfir = new RideOrderComfirEntity();
					JSONObject array = response.optJSONObject("data");
					rideOrderComfir.setStartAddress(array
							.optString("startaddress"));
					rideOrderComfir.setArriveAddress(array
							.optString("arriveaddress"));
					rideOrderComfir.setCarusewayName(array
							.optString("carusewayname"));
					// Keeps the first 10 characters and everything from index 11 on, putting a
					// space in place of the character at index 10; values shorter than 11
					// characters make substring throw.
					rideOrderComfir.setDepartureTime(array.optString(
							"departuretime").substring(0, 10)
							+ " "
							+ array.optString("departuretime").substring(11));
					rideOrderComfir.setTypeName(array.optString("typename"));
					rideOrderComfir.setLastNum(array.optString("lastnum"));
					rideOrderComfir.setWindPrice(array.optString("windprice"));
					showOrder();
				} else {
					T.showShort(getApplicationContext(),
							response.optString("msg"));
				}
			}

		});
	}

	// 展示订单信息
	private void showOrder() {
		// num is not reset here, so a refresh keeps the seat count already chosen.
		seatNum.setText(num + "");
		useCarWay.setText(rideOrderComfir.getCarusewayName());
		carType.setText(rideOrderComfir.getTypeName());
		getOnAddress.setText(rideOrderComfir.getStartAddress());
		getOffAddress.setText(rideOrderComfir.getArriveAddress());
		goOffTime.setText(rideOrderComfir.getDepartureTime());
		if (!TextUtils.isEmpty(rideOrderComfir.getWindPrice())) {
			// windprice must parse as a number once non-empty; an empty value leaves any earlier
			// price in place.
			price = Double.parseDouble(rideOrderComfir.getWindPrice());
		}
		showCost();
		if (!TextUtils.isEmpty(rideOrderComfir.getLastNum())) {
			// Each refresh replaces the seat limit with the latest lastnum, which the add and
			// submit checks then use.
			largestNum = Integer.parseInt(rideOrderComfir.getLastNum());
			max_num.setText(largestNum + " 位");

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only passenger-picker results are handled; a null data intent, such as when the picker
		// is left without choosing, keeps the current passenger.
		if(requestCode==REQUES_TCODE){
			if (data != null) {
				passengername = data.getStringExtra("rname");
				passengerphone = data.getStringExtra("tel");
				// Set so that the following onResume does not overwrite the picked passenger with
				// the saved login details.
				isResult=true;
			}
		}
	}

	private boolean isResult=false;
	@Override
	protected void onResume() {
		super.onResume();
		// When logged in and no passenger has been picked, reloads the passenger from the saved
		// profile, along with the user id and key that submitOrder sends.
		if (app.getmSpUtil().getLogin()&&!isResult) {
		    passengername=app.getmSpUtil().getRealname();
			passengerphone=app.getmSpUtil().getTel();
			userId = spUtil.getUserid();
			verifyCode = spUtil.getkey();
			isResult=false;
		} 
		// The passenger is shown as "name（phone）" only when both parts are present; otherwise the
		// line is cleared, which blocks submission.
		if (!TextUtils.isEmpty(passengername)&&!TextUtils.isEmpty(passengerphone)) {
			riders.setText(passengername + "（" + passengerphone + "）");
		} else {
			riders.setText("");
		}
		// Runs on every resume, including returns from login or the passenger picker, so seats and
		// price are refreshed each time.
		getOrderData();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing a dialog that is still showing from a pending request keeps it from outliving
		// the window. Nulling the field makes later callbacks skip their dismiss.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		mDialog=null;
	}

}
