/*
 * Shows one booked car-service order, reloads it from the server each time the screen resumes, and
 * offers the actions that fit its current status. onResume calls getData. Its success handler
 * stores haswind, then passes the order object to parseOrderJson, the optional fee object to
 * parseExtJson and the optional list to parseWinOrderJson. The stored status text, amounts and
 * haswind then decide what onClick opens: payment, cancellation, rating, route, driver or
 * win-order screens. Sharing runs getDataShareOrder, getDataByHttp and share in turn to post a web
 * page to the WeChat timeline, and WXOrderShareSuccessReceiver reports a finished share back to
 * the server.
 */
package cn.zenbebex.android.activity.myinfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.activity.HandletwicepayActivity;
import cn.zenbebex.android.activity.order.CancelOrderActivity;
import cn.zenbebex.android.activity.zuche.OrderSuccessActivity;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.bean.WinOrderDetailBean;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.util.DialogUtil;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.MUtil;
import cn.zenbebex.android.util.ParseOrderStatusUtil;
import cn.zenbebex.android.util.SharePreferenceUtil;
import cn.zenbebex.android.util.T;
import cn.zenbebex.android.view.TitleView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单详细信息页面
 * 
 */
public class OrderDetialActivity extends Activity implements View.OnClickListener{

	/**
	 * Result code that arrives from the second-payment screen. Once it has arrived, the same code
	 * is returned to this screen's caller when the user leaves.
	 */
	private static final int TWICE_PAY_SUCCESS = 18;
	
	private MApplication app;
	
	private ImageView iv_next;
	
	private TextView tv_car_info,tv_driver_info,tv_flight_num,tv_voucher,tv_send_car_time,tv_order_twice_pay_time;
	private TextView tv_pay_time,tv_start_compute_time,tv_driver_receiving_order_time,tv_driver_departure_time;
	private TextView tv_driver_place_time,tv_driver_start_service_time,tv_driver_end_service_time,tv_order_complete_time;
	private TextView tv_order_id,tv_order_status,tv_car_use_way,tv_reserve_car_type,tv_departure_time,tv_real_start_addr;
	private TextView tv_start_addr,tv_end_addr,tv_order_time,tv_order_money,tv_name,tv_person_num,tv_use_coupon,tv_twice_pay;
	private TextView tv_total_pay,tv_remark,tv_cancel_remark,tv_cancel_time,tv_cancel_state,tv_payable,tv_real_end_addr;
	private TextView tv_total_service_time,tv_total_service_km,tv_over_hour,tv_over_hour_fee,tv_over_km,tv_over_km_fee;
	private TextView tv_flower_fee,tv_high_speed_fee,tv_park_fee,tv_airport_fee;
	private TextView tv_other_fee,tv_other_remark,tv_start_empty_fee,tv_end_empty_fee;
	
	private RelativeLayout rl_passenger_info,rl_driver_info;
	private LinearLayout ll_order_complete_info;
	
	private Button btn_cancel_order,btn_twice_pay,btn_remark,btn_car_path,btn_pay;
	
	/**
	 * State left by the last parseOrderJson run. order_status is the display text from
	 * ParseOrderStatusUtil that the button rules and onClick compare against. The other strings
	 * hold the share-campaign settings read from the order's orderlotterysetting object.
	 */
	private String orderid,order_status,money,endTime,startTime,isOpen,buttonText;
	
	/**
	 * Read with optDouble and a default of 0. balance and ordermoney go to the payment screen, and
	 * unpaidmoney goes to the second-payment screen. ordermoney holds the server's shouldpay
	 * value, not its ordermoney value.
	 */
	private double balance,ordermoney,unpaidmoney;
	
	private SharePreferenceUtil spUtil;
	
	private Dialog mDialog;
	//分享订单按钮
	private Button btn_share_order;
	// IWXAPI 是第三方app和微信通信的openapi接口
	private IWXAPI api;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so share-success broadcasts are
	 * handled only while this screen exists.
	 */
	WXOrderShareSuccessReceiver receiver;
	/**
	 * share compares getWXAppSupportAPI against this value before sending to the timeline; a lower
	 * value shows the not-installed-or-too-old message instead.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	/**
	 * Width of the share thumbnail in pixels. The height is THUMB_SIZE * 13 / 15, which with
	 * integer arithmetic is 150 * 13 / 15 = 130.
	 */
	private static final int THUMB_SIZE = 150;
	//分享后返回的链接
	private String ContentUrl;
	//分享后返回的图片路径
	private String ImgUrl;
	//分享后的标题
	private String Title;
	
	//赢单的数据
	private ArrayList<WinOrderDetailBean> winData;
	
	/**
	 * Copy of the response's haswind value. A value of 1 switches the screen into win-order mode,
	 * which changes the cancel, passenger, second-payment and rating behaviour. It must be set
	 * before parseOrderJson runs, because that method reads it.
	 */
	int haswind;
	
	private View v_car_info,v_driver_info,v_fly,v_voucher,v_send_car_time,v_order_twice_pay_time,v_pay_time;
	private View v_driver_place_time,v_driver_receiving_order_time,v_driver_departure_time;
	private View v_start_compute_time,v_driver_start_service_time,v_driver_end_service_time,v_start_empty_fee,v_end_empty_fee;
	private View v_order_time,v_cancel_time,v_cancel_state,v_cancel,v_use_coupon;
	private View v_pay,v_twice_pay,v_total_pay,v_order_complete_time,v_real_start_addr,v_real_end_addr;
	
	/**
	 * Result code from the cancel screen; onActivityResult hides the cancel button when it
	 * arrives.
	 */
	private static final int CANCEL_SUCCESS = 8;
	
	/**
	 * Set once a second payment reports success. On back press or the title's left button it makes
	 * this screen return TWICE_PAY_SUCCESS to its caller.
	 */
	private boolean flag = false;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detial);
		
		//注册字符串  到 微信
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		// 将该app注册到微信
		api.registerApp("YOUR_WECHAT_APP_ID");
		//注册广播，微信分享成功后通知服务器
		receiver = new WXOrderShareSuccessReceiver();
		// The action string must match the one broadcast when a share completes.
		// LocalBroadcastManager delivers only broadcasts sent through it inside this app.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("cn.zenbebex.android.wxordershare.success"));
		
		// Only binds views and listeners. The order data is loaded by onResume, which runs after
		// onCreate.
		initView();
	}
	
	/**
	 * 初始化控件
	 */
	private void initView(){
		app = MApplication.getInstance();
		spUtil = app.getmSpUtil();
		// The starting intent must carry an orderid extra. It is sent with the detail and
		// share-success requests and passed to the driver, payment, cancel, second-payment, rating
		// and route screens.
		orderid = this.getIntent().getExtras().getString("orderid");
		//获取标题
		TitleView mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle(R.string.order_detial);
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener(){
			@Override
			public void onClick(View button) {
				// Mirrors onBackPressed, so leaving by either route reports a successful second
				// payment to the caller.
				if(flag){
					setResult(TWICE_PAY_SUCCESS);
				}
				finish();
			}
		});
		
		iv_next = (ImageView) findViewById(R.id.iv_next);
		
		//车辆信息
		tv_car_info = (TextView) findViewById(R.id.tv_car_info);
		v_car_info = findViewById(R.id.v_car_info);
		tv_car_info.setText("车辆信息：");
		tv_car_info.setOnClickListener(this);
		
		//司机信息
		tv_driver_info = (TextView) findViewById(R.id.tv_driver_info);
		rl_driver_info = (RelativeLayout) findViewById(R.id.rl_driver_info);
		v_driver_info = findViewById(R.id.v_driver_info);
		tv_driver_info.setText("司机信息：");
		// Taps anywhere on the driver row, not only on its text, open the driver screen through
		// onClick.
		rl_driver_info.setOnClickListener(this);
		
		//航班号 
		v_fly = findViewById(R.id.v_fly);
		tv_flight_num = (TextView) findViewById(R.id.tv_flight_num);
		
		//订单完成后的费用信息
		ll_order_complete_info = (LinearLayout) findViewById(R.id.ll_order_complete_info);
		//使用代金券
		tv_voucher = (TextView) findViewById(R.id.tv_voucher);
		v_voucher = findViewById(R.id.v_voucher);
		//派车时间
		tv_send_car_time = (TextView) findViewById(R.id.tv_send_car_time);
		v_send_car_time = findViewById(R.id.v_send_car_time);
		//预支付时间
		tv_pay_time = (TextView) findViewById(R.id.tv_pay_time);
		v_pay_time = findViewById(R.id.v_pay_time);
		//开始计费时间
		tv_start_compute_time = (TextView) findViewById(R.id.tv_start_compute_time);
		v_start_compute_time = findViewById(R.id.v_start_compute_time);
		//司机接单时间
		tv_driver_receiving_order_time = (TextView) findViewById(R.id.tv_driver_receiving_order_time);
		v_driver_receiving_order_time = findViewById(R.id.v_driver_receiving_order_time);
		//司机出发时间
		tv_driver_departure_time = (TextView) findViewById(R.id.tv_driver_departure_time);
		v_driver_departure_time = findViewById(R.id.v_driver_departure_time);
		//司机就位时间
		tv_driver_place_time = (TextView) findViewById(R.id.tv_driver_place_time);
		v_driver_place_time = findViewById(R.id.v_driver_place_time);
		//司机开始服务时间
		tv_driver_start_service_time = (TextView) findViewById(R.id.tv_driver_start_service_time);
		v_driver_start_service_time = findViewById(R.id.v_driver_start_service_time);
		//司机结束服务时间
		tv_driver_end_service_time = (TextView) findViewById(R.id.tv_driver_end_service_time);
		v_driver_end_service_time = findViewById(R.id.v_driver_end_service_time);
		
		//订单二次付款时间
		tv_order_twice_pay_time = (TextView) findViewById(R.id.tv_order_twice_pay_time);
		v_order_twice_pay_time = findViewById(R.id.v_order_twice_pay_time);
		//订单完成时间
		tv_order_complete_time = (TextView) findViewById(R.id.tv_order_complete_time);
		v_order_complete_time = findViewById(R.id.v_order_complete_time);
		//实际上车地点
		tv_real_start_addr = (TextView) findViewById(R.id.tv_real_start_addr);
		v_real_start_addr = findViewById(R.id.v_real_start_addr);
		//实际下车地点
		tv_real_end_addr = (TextView) findViewById(R.id.tv_real_end_addr);
		v_real_end_addr = findViewById(R.id.v_real_end_addr);
		
		//订单编号
		tv_order_id = (TextView) findViewById(R.id.tv_order_id);
		//订单状态
		tv_order_status = (TextView) findViewById(R.id.tv_order_status);
		//用车方式
		tv_car_use_way = (TextView) findViewById(R.id.tv_car_use_way);
		//预定车型
		tv_reserve_car_type = (TextView) findViewById(R.id.tv_reserve_car_type);
		//预定出发时间
		tv_departure_time = (TextView) findViewById(R.id.tv_departure_time);
		//预定上车地点
		tv_start_addr = (TextView) findViewById(R.id.tv_start_addr);
		//预定下车地点
		tv_end_addr = (TextView) findViewById(R.id.tv_end_addr);
		//下单的时间
		v_order_time = findViewById(R.id.v_order_time);
		tv_order_time = (TextView) findViewById(R.id.tv_order_time);
		//预支付款
		tv_order_money = (TextView) findViewById(R.id.tv_order_money);
		//二次支付
		tv_twice_pay = (TextView) findViewById(R.id.tv_twice_pay);
		//总付 费用
		tv_total_pay = (TextView) findViewById(R.id.tv_total_pay);
		//用车要求
		tv_remark = (TextView) findViewById(R.id.tv_remark);
		//用车乘车人
		rl_passenger_info = (RelativeLayout) findViewById(R.id.rl_passenger_info);
		tv_name = (TextView) findViewById(R.id.tv_name);
		//乘车人数
		tv_person_num = (TextView) findViewById(R.id.tv_person_num);
		//取消时 扣费说明
		v_cancel = findViewById(R.id.v_cancel);
		tv_cancel_remark = (TextView) findViewById(R.id.tv_cancel_remark);
		//取消时间
		tv_cancel_time = (TextView) findViewById(R.id.tv_cancel_time);
		v_cancel_time = findViewById(R.id.v_cancel_time);
		//取消 时 状态
		tv_cancel_state = (TextView) findViewById(R.id.tv_cancel_state);
		v_cancel_state = findViewById(R.id.v_cancel_state);
		
		//使用优惠券
		v_use_coupon = findViewById(R.id.v_use_coupon);
		tv_use_coupon = (TextView) findViewById(R.id.tv_use_coupon);
		
		//总服务时长
		tv_total_service_time = (TextView) findViewById(R.id.tv_total_service_time);
		//总服务公里数
		tv_total_service_km = (TextView) findViewById(R.id.tv_total_service_km);
		//超时费
		tv_over_hour = (TextView) findViewById(R.id.tv_over_hour);
		tv_over_hour_fee = (TextView) findViewById(R.id.tv_over_hour_fee);
		tv_over_km = (TextView) findViewById(R.id.tv_over_km);
		tv_over_km_fee = (TextView) findViewById(R.id.tv_over_km_fee);
		//高速费
		tv_high_speed_fee = (TextView) findViewById(R.id.tv_high_speed_fee);
		//停车费
		tv_park_fee = (TextView) findViewById(R.id.tv_park_fee);
		//机场费
		tv_airport_fee = (TextView) findViewById(R.id.tv_airport_fee);
		
		//上车地空驶里程费
		//下车地空驶费
		v_start_empty_fee = findViewById(R.id.v_start_empty_fee);
		tv_start_empty_fee = (TextView) findViewById(R.id.tv_start_empty_fee);
		v_end_empty_fee = findViewById(R.id.v_end_empty_fee);
		tv_end_empty_fee = (TextView) findViewById(R.id.tv_end_empty_fee);
		
		//鲜花费
		tv_flower_fee = (TextView) findViewById(R.id.tv_flower_fee);
		//其他费用
		tv_other_fee = (TextView) findViewById(R.id.tv_other_fee);
		//其他费用备注
		tv_other_remark = (TextView) findViewById(R.id.tv_other_remark);

		//应付款
		tv_payable = (TextView) findViewById(R.id.tv_payable);
		
		//取消 按钮
		btn_cancel_order = (Button) findViewById(R.id.btn_cancel_order);
		//二次支付
		btn_twice_pay = (Button) findViewById(R.id.btn_twice_pay);
		//评价服务
		btn_remark = (Button) findViewById(R.id.btn_remark);
		//支付
		btn_pay = (Button) findViewById(R.id.btn_pay);
		v_pay = findViewById(R.id.v_pay);
		//给按钮注册事件
		btn_cancel_order.setOnClickListener(this);
		btn_twice_pay.setOnClickListener(this);
		btn_remark.setOnClickListener(this);
		btn_pay.setOnClickListener(this);
		//车辆路径
		btn_car_path = (Button) findViewById(R.id.btn_car_path);
		btn_car_path.setOnClickListener(this);
		//分享订单
		btn_share_order = (Button) findViewById(R.id.btn_share_order);
		btn_share_order.setOnClickListener(this);
		
		// The number is already known from the intent, so it appears before the detail request
		// returns.
		tv_order_id.setText("订单编号：" + orderid);
	}

	
	/**
	 * 获取订单详细
	 */
	void getData(){

		// Each call creates a new loading dialog and stores it in mDialog; both callbacks dismiss
		// it.
		mDialog = DialogUtil.getLoadingDialog(this);
		mDialog.show();
		String urlString = URLManage.GetOrderDetail();
		//设置 请求参数
		RequestParams params = new RequestParams();
		// The request identifies the order and the signed-in user, with the key from preferences
		// sent as verifyCode.
		params.put("orderid", orderid);
		params.put("userid", spUtil.getUserid());
		params.put("verifyCode", spUtil.getkey());
		//开始 异步请求 数据
		HttpUtil.get(urlString, params, new JsonHttpResponseHandler(){
			//失败 回调
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				if(mDialog != null){					
					mDialog.dismiss();
				}
				// A status of 0 means no HTTP response arrived, so it is reported as a connection
				// problem; any other code is reported as a server error.
				if(statusCode == 0){//网络连接错误
					T.showShort(getApplicationContext(), R.string.http_failure);
				}else {
					//服务器错误
					T.showShort(getApplicationContext(), R.string.server_failure);
				}
			}
			//成功 回调
			@Override
			public void onSuccess(JSONObject json) {
				L.i("json", json.toString());
				if(mDialog != null){					
					mDialog.dismiss();
				}
				// Any exception while reading the response is caught and printed here, including
				// one from getInt or getJSONObject on a missing key. Fields already updated keep
				// their new values and the remaining steps are skipped.
				try {
					//返回结果 代码
					int resultcode = json.getInt("resultcode");
					//解析数据
					if(resultcode == 0){
						//是否 可以 赢单
						haswind = json.getInt("haswind");
						//解析 订单数据
						parseOrderJson(json.getJSONObject("order"));
						// haswind was stored above before parseOrderJson ran, because that
						// method's button rules depend on it. The win-order list is parsed only
						// when haswind is 1, so winData is rebuilt only in that case.
						if(haswind == 1){
							//解析 赢单数据
							parseWinOrderJson(json.optJSONArray("winddt"));
						}
						// isOpen and buttonText were filled by parseOrderJson. The share button
						// appears only when isopen is "1" and the button text is non-empty.
						if(isOpen.equals("1") && !TextUtils.isEmpty(buttonText)){
							//显示分享按钮
							btn_share_order.setVisibility(View.VISIBLE);
						}else{							
							btn_share_order.setVisibility(View.GONE);
						}
						
						//如果有使用代金券
						int hasvChers = json.optInt("hasvouchers");
						// optInt returns 0 when hasvouchers is missing, so a missing value hides
						// the voucher row. The amount comes from the order object, not from the
						// top level.
						if(hasvChers != 0){
							tv_voucher.setVisibility(View.VISIBLE);
							v_voucher.setVisibility(View.VISIBLE);
							tv_voucher.setText("使用代金券：" + 
									json.getJSONObject("order").optString("voucherscost") + "元");
						}else{
							tv_voucher.setVisibility(View.GONE);
							v_voucher.setVisibility(View.GONE);
						}
						
						//服务结束  司机接车  等费用数据
						int hasext = json.optInt("hasext");
						// The fee block is shown only when hasext is non-zero. The flower fee is
						// read from the order object rather than from extinfo.
						if(hasext != 0){
							ll_order_complete_info.setVisibility(View.VISIBLE);
							//解析 
							parseExtJson(json.getJSONObject("extinfo"));
							tv_flower_fee.setText(json.getJSONObject("order").optString("flowersmoney") + "元");
						}else{
							ll_order_complete_info.setVisibility(View.GONE);
						}
						
						//是否使用优惠券
						int hasCoupon = json.optInt("hascoupon");
						// The coupon line joins the coupon name and its cost. For example, a cost
						// of 10 appears as the name followed by 10元.
						if(hasCoupon != 0){
							tv_use_coupon.setVisibility(View.VISIBLE);
							v_use_coupon.setVisibility(View.VISIBLE);
							tv_use_coupon.setText("使用优惠券：" + json.getJSONObject("couponinfo").optString("name")
									+ json.getJSONObject("couponinfo").optString("cost") + "元");
						}else{
							tv_use_coupon.setVisibility(View.GONE);
							v_use_coupon.setVisibility(View.GONE);
						}
					}else{
						// When resultcode is non-zero, only the server's msg is shown and no field
						// on the screen is updated.
						String msg = json.getString("msg");
						//提示信息
						T.showShort(getApplicationContext(), msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 解析订单数据
	 */
	void parseOrderJson(JSONObject obj){
		// 解析数据  按条件 隐藏布局
		balance = obj.optDouble("balance", 0);//余额
		// The optDouble defaults keep these at 0 when a key is missing or does not parse, so the
		// payment screens receive 0.
		unpaidmoney = obj.optDouble("unpaidmoney", 0);
		ordermoney = obj.optDouble("shouldpay", 0);//预付款
		//预付款
		tv_order_money.setText("预 付 款：" +
				obj.optDouble("ordermoney", 0) + "元");
		
		// Every later status check compares this display text, so the texts returned by
		// ParseOrderStatusUtil must match the literals used below.
		order_status = ParseOrderStatusUtil.getOrderStatus(obj.optString("orderstatusid"));

		//如果状态为未完成， 显示取消按钮， 否则隐藏
		if("订单完成".equals(order_status) 
				|| "二次付款".equals(order_status)
				|| "服务结束".equals(order_status)
				|| "服务取消".equals(order_status) || "服务中".equals(order_status)){
			btn_cancel_order.setVisibility(View.GONE);
		}else{
			btn_cancel_order.setVisibility(View.VISIBLE);
		}
		// For a win order the cancel button is forced visible whatever the status; onClick then
		// opens the win-order list instead of cancellation.
		if(haswind == 1){
			btn_cancel_order.setVisibility(View.VISIBLE);
		}
		
		//车辆信息
		String carInfo = obj.optString("carnameandno");
		// optString returns an empty string for a missing key, which hides both the row and its
		// divider.
		if(TextUtils.isEmpty(carInfo)){
			tv_car_info.setVisibility(View.GONE);
			v_car_info.setVisibility(View.GONE);
		}else{
			tv_car_info.setText("车辆信息：" + carInfo);
			tv_car_info.setVisibility(View.VISIBLE);
			v_car_info.setVisibility(View.VISIBLE);
		}
		//司机信息  符合条件才显示
		String driverInfo = obj.optString("drivername");
		if(TextUtils.isEmpty(driverInfo)){
			rl_driver_info.setVisibility(View.GONE);
			v_driver_info.setVisibility(View.GONE);
		}else{
			// The row text joins drivername and jobnumber with a dash.
			tv_driver_info.setText("司机信息：" + driverInfo + "-" + obj.optString("jobnumber"));
			rl_driver_info.setVisibility(View.VISIBLE);
			v_driver_info.setVisibility(View.VISIBLE);
		}
		//等待确认 显示 支付按钮  和 应付款
		if("等待确认".equals(order_status)){
			btn_pay.setVisibility(View.VISIBLE);
			tv_payable.setVisibility(View.VISIBLE);
			v_pay.setVisibility(View.VISIBLE);
			tv_payable.setText("应 付 款：" + obj.optString("shouldpay") + "元");
		}else{
			btn_pay.setVisibility(View.GONE);
			tv_payable.setVisibility(View.GONE);
			v_pay.setVisibility(View.GONE);
			obj.optString("ordermoney");
		}
		boolean isOrderExpire = "订单过期".equals(order_status);
		boolean isServiceCancel = "服务取消".equals(order_status);
		// For a cancelled order the whole cancel block is first made visible. Each line is then
		// hidden again if its field is empty.
		if(isServiceCancel){
			tv_cancel_remark.setVisibility(View.VISIBLE);
			v_cancel.setVisibility(View.VISIBLE);
			tv_cancel_time.setVisibility(View.VISIBLE);
			v_cancel_time.setVisibility(View.VISIBLE);
			tv_cancel_state.setVisibility(View.VISIBLE);
			v_cancel_state.setVisibility(View.VISIBLE);
			if(!TextUtils.isEmpty(obj.optString("cancelstate"))){
				tv_cancel_state.setVisibility(View.VISIBLE);
				v_cancel_state.setVisibility(View.VISIBLE);
				tv_cancel_state.setText("取消时状态：" + obj.optString("cancelstate"));
			}else {
				v_cancel_state.setVisibility(View.GONE);
				tv_cancel_state.setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(obj.optString("canceltime"))){
				v_cancel_time.setVisibility(View.VISIBLE);
				tv_cancel_time.setVisibility(View.VISIBLE);
				tv_cancel_time.setText("取消时间：" + obj.optString("canceltime"));
			}else {
				v_cancel_time.setVisibility(View.GONE);
				tv_cancel_time.setVisibility(View.GONE);
			}
			// An empty cancel remark reads as no deduction for a normal order but hides the line
			// for a win order. A non-empty remark is shown as given.
			if(TextUtils.isEmpty(obj.optString("cancelremark"))){
				if(haswind == 1){
					v_cancel.setVisibility(View.GONE);
					tv_cancel_remark.setVisibility(View.GONE);
				}else {
					v_cancel.setVisibility(View.VISIBLE);
					tv_cancel_remark.setVisibility(View.VISIBLE);
					tv_cancel_remark.setText("扣费说明：无扣费");
				}
			}else{
				tv_cancel_remark.setText("扣费说明：" + obj.optString("cancelremark"));
			}
			
		}else{
			tv_cancel_time.setVisibility(View.GONE);
			v_cancel_time.setVisibility(View.GONE);
			tv_cancel_state.setVisibility(View.GONE);
			v_cancel_state.setVisibility(View.GONE);
			tv_cancel_remark.setVisibility(View.GONE);
			v_cancel.setVisibility(View.GONE);
		}
		
		//二次付款
		if("二次付款".equals(order_status) && haswind != 1){
			btn_twice_pay.setVisibility(View.VISIBLE);
		}else{
			btn_twice_pay.setVisibility(View.GONE);
		}
		//车辆路径
		if("订单完成".equals(order_status) || "服务中".equals(order_status)
				|| "服务结束".equals(order_status)
				|| "二次付款".equals(order_status)){
			// The route button appears for the in-service, service-ended, second-payment and
			// completed statuses. onClick tells the route screen whether the order is still in
			// service.
			btn_car_path.setVisibility(View.VISIBLE);
		}else{
			btn_car_path.setVisibility(View.GONE);
		}
		//评价服务 0: 未评价
		if("0".equals(obj.optString("isremark")) && "订单完成".equals(order_status) && haswind != 1){
			btn_remark.setVisibility(View.VISIBLE);
		}else if("0".equals(obj.optString("isremark"))){
			btn_remark.setVisibility(View.GONE);
		}
		
		//订单状态
		tv_order_status.setText("订单状态：" + order_status); 
		
		//用车方式
		String carUseWay = obj.optString("name");
		tv_car_use_way.setText("用车方式：" + obj.optString("name"));
		
		// 如果是接机并且有航班号
		if("接机".equals(carUseWay) && !TextUtils.isEmpty(obj.optString("flight"))){
			tv_flight_num.setVisibility(View.VISIBLE);
			v_fly.setVisibility(View.VISIBLE);
			tv_flight_num.setText("航 班 号：" + obj.optString("flight"));
		}else{
			tv_flight_num.setVisibility(View.GONE);
			v_fly.setVisibility(View.GONE);
		}
		
		//出发时间
		tv_departure_time.setText("预约出发时间：" 
				+ obj.optString("departuretime").substring(0, 10)
				+ " " + obj.optString("departuretime").substring(11, 16));
		//上车地点
		tv_start_addr.setText("预约上车地点：" + obj.optString("startaddress"));
		//下车地点
		tv_end_addr.setText("预约下车地点："
				+ obj.optString("arriveaddress"));
		//订单时间 格式化 时间
		if(haswind == 1){
			// A win order shows the car type without the fee-includes note and hides the order
			// time.
			tv_reserve_car_type.setText("预定车型：" + obj.optString("typename"));
			v_order_time.setVisibility(View.GONE);
			tv_order_time.setVisibility(View.GONE);
		}else{
			tv_reserve_car_type.setText("预定车型：" + obj.optString("typename") 
					+ "(" + obj.optString("feeincludes") + ")");
			v_order_time.setVisibility(View.VISIBLE);
			tv_order_time.setVisibility(View.VISIBLE);
			// substring(0, 10) keeps the date part and substring(11, 19) keeps the time to the
			// second, with a space replacing the separator at index 10. The departure time above
			// stops at index 16 and drops the seconds. A shorter string makes substring throw, and
			// getData's catch absorbs it.
			tv_order_time.setText("下单时间：" + obj.optString("orderdate").substring(0, 10) + " " 
					+ obj.optString("orderdate").substring(11, 19));
		}
		//乘车人 姓名 和 电话
		String name = obj.optString("passengername1");
		String phoneNum = obj.optString("passengerphone");
		// In win-order mode the passenger row becomes a tappable link, shown with the arrow and
		// the clickable colour, that leads to the win-order list.
		if(haswind == 1){
			rl_passenger_info.setOnClickListener(this);
			iv_next.setVisibility(View.VISIBLE);
			tv_name.setTextColor(getResources().getColor(R.color.green_clickable));
		}
		tv_name.setText("乘 车 人：" + name + "(" + phoneNum + ")");					
		//人数
		tv_person_num.setText("乘车人数：" + obj.optString("passengernum") + "人");
		
		//二次支付
		if("null".equals(obj.optString("unpaidmoney"))){
			tv_twice_pay.setText("二次支付：0元");
		}else{
			tv_twice_pay.setText("二次支付：" + 
					String.format("%.2f", Double.valueOf(obj.optString("unpaidmoney"))) + "元");
		}
		
		//总付费用
		if("null".equals(obj.optString("totalmoney"))){
			tv_total_pay.setText("总付费用：0元");
		}else{
			tv_total_pay.setText("总付费用：" + 
					String.format("%.2f", Double.valueOf(obj.optString("totalmoney"))) + "元");
		}
		
		//用车要求
		if(TextUtils.isEmpty(obj.optString("remark"))){
			tv_remark.setText("用车要求：暂无");
		}else{
			tv_remark.setText("用车要求：" + obj.optString("remark"));
		}
		//总服务时长
		tv_total_service_time.setText(obj.optInt("usetime", 0) + "分钟");
		//总服务公里数
		tv_total_service_km.setText(obj.optString("usekm") + "公里");

		//预支付款时间
		String paytime = obj.optString("paytime");
		// Each timestamp below follows the same rule. An empty value hides the text and its
		// divider; otherwise the text gets its prefix and is shown.
		if(TextUtils.isEmpty(paytime)){
			v_pay_time.setVisibility(View.GONE);
			tv_pay_time.setVisibility(View.GONE);
		}else{
			tv_pay_time.setText("预支付时间：" + paytime);
			v_pay_time.setVisibility(View.VISIBLE);
			tv_pay_time.setVisibility(View.VISIBLE);
		}
		
		//开始计费时间
		String startcomputefeetime = obj.optString("startcomputefeetime");
		if(TextUtils.isEmpty(startcomputefeetime)){
			v_start_compute_time.setVisibility(View.GONE);
			tv_start_compute_time.setVisibility(View.GONE);
		}else{
			tv_start_compute_time.setText("开始计费时间：" + startcomputefeetime);
			v_start_compute_time.setVisibility(View.VISIBLE);
			tv_start_compute_time.setVisibility(View.VISIBLE);
		}
		
		//派车时间
		String sendcartime = obj.optString("sendcartime");
		if(TextUtils.isEmpty(sendcartime)){
			v_send_car_time.setVisibility(View.GONE);
			tv_send_car_time.setVisibility(View.GONE);
		}else{
			tv_send_car_time.setText("派车时间：" + sendcartime);
			v_send_car_time.setVisibility(View.VISIBLE);
			tv_send_car_time.setVisibility(View.VISIBLE);
		}

		//司机接单时间
		String driverreceivingordertime = obj.optString("driverreceivingordertime");
		if(TextUtils.isEmpty(driverreceivingordertime)){
			v_driver_receiving_order_time.setVisibility(View.GONE);
			tv_driver_receiving_order_time.setVisibility(View.GONE);
		}else{
			tv_driver_receiving_order_time.setText("司机接单时间：" + driverreceivingordertime);
			v_driver_receiving_order_time.setVisibility(View.VISIBLE);
			tv_driver_receiving_order_time.setVisibility(View.VISIBLE);
		}
		
		//司机出发时间
		String driverdeparturetime = obj.optString("driverdeparturetime");
		if(TextUtils.isEmpty(driverdeparturetime)){
			v_driver_departure_time.setVisibility(View.GONE);
			tv_driver_departure_time.setVisibility(View.GONE);
		}else{
			tv_driver_departure_time.setText("司机出发时间：" + driverdeparturetime);
			v_driver_departure_time.setVisibility(View.VISIBLE);
			tv_driver_departure_time.setVisibility(View.VISIBLE);
		}
		
		//司机就位时间
		String driverplacetime = obj.optString("driverplacetime");
		if(TextUtils.isEmpty(driverplacetime)){
			v_driver_place_time.setVisibility(View.GONE);
			tv_driver_place_time.setVisibility(View.GONE);
		}else{
			tv_driver_place_time.setText("司机就位时间：" + driverplacetime);
			v_driver_place_time.setVisibility(View.VISIBLE);
			tv_driver_place_time.setVisibility(View.VISIBLE);
		}
		//司机开始服务时间
		String driverstartservicetime = obj.optString("driverstartservicetime");
		if(TextUtils.isEmpty(driverstartservicetime)){
			v_driver_start_service_time.setVisibility(View.GONE);
			tv_driver_start_service_time.setVisibility(View.GONE);
		}else{
			tv_driver_start_service_time.setText("开始服务时间：" + driverstartservicetime);
			v_driver_start_service_time.setVisibility(View.VISIBLE);
			tv_driver_start_service_time.setVisibility(View.VISIBLE);
		}
		//司机结束服务时间
		String driverendservicetime = obj.optString("driverendservicetime");
		if(TextUtils.isEmpty(driverendservicetime)){
			v_driver_end_service_time.setVisibility(View.GONE);
			tv_driver_end_service_time.setVisibility(View.GONE);
		}else{
			tv_driver_end_service_time.setText("结束服务时间：" + driverendservicetime);
			v_driver_end_service_time.setVisibility(View.VISIBLE);
			tv_driver_end_service_time.setVisibility(View.VISIBLE);
		}
		//订单二次付款时间
		String twicepaytime = obj.optString("twicepaytime");
		if(TextUtils.isEmpty(twicepaytime)){
			tv_order_twice_pay_time.setVisibility(View.GONE);
			v_order_twice_pay_time.setVisibility(View.GONE);
		}else{
			tv_order_twice_pay_time.setText("二次付款时间：" + twicepaytime);
			tv_order_twice_pay_time.setVisibility(View.VISIBLE);
			v_order_twice_pay_time.setVisibility(View.VISIBLE);
		}
		//订单完成时间
		String ordercompletetime = obj.optString("ordercompletetime");
		if(TextUtils.isEmpty(ordercompletetime)){
			v_order_complete_time.setVisibility(View.GONE);
			tv_order_complete_time.setVisibility(View.GONE);
		}else{
			tv_order_complete_time.setText("订单完成时间：" + ordercompletetime);
			v_order_complete_time.setVisibility(View.VISIBLE);
			tv_order_complete_time.setVisibility(View.VISIBLE);
		}
		//实际上车
		String actualstartaddr = obj.optString("actualstartaddr");
		if(TextUtils.isEmpty(actualstartaddr)){
			v_real_start_addr.setVisibility(View.GONE);
			tv_real_start_addr.setVisibility(View.GONE);
		}else{
			tv_real_start_addr.setText("实际上车地点：" + actualstartaddr);
			v_real_start_addr.setVisibility(View.VISIBLE);
			tv_real_start_addr.setVisibility(View.VISIBLE);
		}
		//实际下车
		String actualendaddr = obj.optString("actualendaddr");
		if(TextUtils.isEmpty(actualendaddr)){
			v_real_end_addr.setVisibility(View.GONE);
			tv_real_end_addr.setVisibility(View.GONE);
		}else{
			tv_real_end_addr.setText("实际下车地点：" + actualendaddr);
			v_real_end_addr.setVisibility(View.VISIBLE);
			tv_real_end_addr.setVisibility(View.VISIBLE);
		}
		
		//获取 分享的时候 显示的 内容
		JSONObject json = obj.optJSONObject("orderlotterysetting");
		// The share settings come from orderlotterysetting inside the order. getData's
		// share-button check then reads isOpen and buttonText.
		isOpen = json.optString("isopen");
		money = json.optString("money");
		startTime = json.optString("starttime");
		endTime = json.optString("endtime");
		buttonText = json.optString("buttontext");
	}
	
	/**
	 * 解析 额外费用
	 */
	void parseExtJson(JSONObject obj){
		//超时费 
		tv_over_hour.setText(obj.optString("overminut") + "分钟");
		// Each fee is shown as the raw server string with a unit appended, so a missing key shows
		// only the unit.
		tv_over_hour_fee.setText(obj.optString("overminutmoney") + "元");
		//超公里数
		tv_over_km.setText(obj.optString("overkm") + "公里");
		tv_over_km_fee.setText(obj.optString("overkmmoney") + "元");
		//高速费
		tv_high_speed_fee.setText(obj.optString("highwaymoney") + "元");
		//停车费
		tv_park_fee.setText(obj.optString("carstopmoney") + "元");
		//机场费
		tv_airport_fee.setText(obj.optString("airportmoney") + "元");
		//其他费用
		tv_other_fee.setText(obj.optString("otherfee") + "元");
		// An empty remark reads as none.
		String remark = obj.optString("otherfeeremark");
		if(TextUtils.isEmpty(remark)){
			tv_other_remark.setText("其它费说明：暂无");
		}else{
			tv_other_remark.setText("其它费说明：" + remark);
		}
		try {
			// A positive emptycarmoney is shown as a single combined empty-run fee, and the end
			// line is hidden; for example, 30 gives 空驶费：30元. Zero or less shows separate start and
			// end fees on two lines.
			if(Double.parseDouble(obj.optString("emptycarmoney")) > 0){
				tv_start_empty_fee.setText("空驶费：" + obj.optString("emptycarmoney") + "元");
				tv_start_empty_fee.setVisibility(View.VISIBLE);
				v_start_empty_fee.setVisibility(View.VISIBLE);
				tv_end_empty_fee.setVisibility(View.GONE);
				v_end_empty_fee.setVisibility(View.GONE);
			}else{
				tv_start_empty_fee.setVisibility(View.VISIBLE);
				v_start_empty_fee.setVisibility(View.VISIBLE);
				tv_end_empty_fee.setVisibility(View.VISIBLE);
				v_end_empty_fee.setVisibility(View.VISIBLE);
				tv_start_empty_fee.setText("上车空驶费：" + obj.optString("startemptyfee") + "元");
				tv_end_empty_fee.setText("下车空驶费：" + obj.optString("endemptyfee") + "元");
			}
		} catch (Exception e) {	
			// A value that does not parse as a number, such as an empty string, falls back to the
			// same two-line layout as zero.
			tv_start_empty_fee.setVisibility(View.VISIBLE);
			v_start_empty_fee.setVisibility(View.VISIBLE);
			tv_end_empty_fee.setVisibility(View.VISIBLE);
			v_end_empty_fee.setVisibility(View.VISIBLE);
			tv_start_empty_fee.setText("上车空驶费：" + obj.optString("startemptyfee") + "元");
			tv_end_empty_fee.setText("下车空驶费：" + obj.optString("endemptyfee") + "元");
		}
		
	}

	@Override
	public void onClick(View v) {
		// The targets depend on state left by the last getData: haswind, winData, order_status and
		// the amounts.
		switch (v.getId()) {
		case R.id.rl_passenger_info:
			//只有 赢单才 走这入口
			if(haswind == 1){
				Intent tent = new Intent(this,WinOrderDetailActivity.class);
				tent.putExtra("winData", winData);
				tent.putExtra("orderStatus", order_status);
				startActivity(tent);
			}
			break;
		case R.id.rl_driver_info://司机信息
			Intent intent = new Intent(this,DriverInfoActivity.class);
			intent.putExtra("orderid", orderid);
			startActivity(intent);
			break;
		case R.id.btn_pay:	//支付
			Intent intent0 = new Intent(getApplicationContext(),OrderSuccessActivity.class);
			// Every screen started for a result uses request code 0, so onActivityResult tells
			// them apart only by their result codes.
			intent0.putExtra("flag", false);
			intent0.putExtra("orderid", orderid);
			intent0.putExtra("balance", balance);
			// ordermoney is sent as text, so a value of 120 arrives as "120.0" after the double is
			// concatenated with a string.
			intent0.putExtra("orderMoney", ordermoney + "");
			startActivityForResult(intent0, 0);
			break;
		case R.id.btn_cancel_order://取消订单
			//赢单  不给申请取消
			if(haswind == 1){
				Intent tent = new Intent(this,WinOrderDetailActivity.class);
				tent.putExtra("winData", winData);
				tent.putExtra("orderStatus", order_status);
				startActivity(tent);
				
			}else{			
				Intent intent1 = new Intent(this,CancelOrderActivity.class);
				intent1.putExtra("orderid", orderid);
				this.startActivityForResult(intent1, 0);
			}
			break;
		case R.id.btn_twice_pay://二次付款
			Intent intent2 = new Intent(getApplicationContext(),HandletwicepayActivity.class);
			intent2.putExtra("orderid", orderid);
			intent2.putExtra("balance", balance);
			// The second-payment screen gets the unpaid amount, not the order amount, under the
			// same orderMoney key.
			intent2.putExtra("orderMoney", unpaidmoney + "");
			startActivityForResult(intent2, 0);
			break;
		case R.id.btn_remark://评价服务
			Intent intent3 = new Intent(this,EvaluateServiceActivity.class);
			intent3.putExtra("orderid", orderid);
			// isremark "0" is the unrated value that made the rating button visible.
			intent3.putExtra("isremark", "0");
			startActivityForResult(intent3, 0);
			break;
		case R.id.btn_car_path:
			// The route screen gets "0" while the order is in service and "1" for the later
			// statuses that also show this button.
			String status = "服务中".equals(order_status) ? "0" : "1";
			Intent intent4 = new Intent(this,CarPathActivity.class);
			intent4.putExtra("status", status);
			intent4.putExtra("orderid", orderid);
			startActivity(intent4);
			break;
		case R.id.btn_share_order:
			getDataShareOrder();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 分享 获取分享相关数据 的 网络请求方法 
	 */
	void getDataShareOrder(){
		// Sharing starts with a request for the share link, image and title. share runs only after
		// that request succeeds.
		String urlStr=URLManage.GetShareOrder();
		getDataByHttp(urlStr);
	}
	/**
	 * 分享  网络请求 
	 * @param urlString  路径
	 */
	void getDataByHttp(String urlString){
		// mDialog is reassigned here as well, so each callback dismisses whichever dialog the
		// field holds at that moment.
		mDialog = DialogUtil.getLoadingDialog(this);
		mDialog.show();
		// Unlike getData, this request sends no parameters.
		HttpUtil.get(urlString, new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				if(mDialog != null){					
					mDialog.dismiss();
				}
				if(statusCode == 0){
					T.showShort(getApplicationContext(), R.string.http_failure);
				}else {
					T.showShort(getApplicationContext(), R.string.server_failure);
				}
			}

			@Override
			public void onSuccess(JSONObject json) {
				L.i("json", json.toString());
				if(mDialog != null){					
					mDialog.dismiss();
				}
				try {
					int resultcode = json.getInt("resultcode");
					// The three values are stored in fields because the background thread started
					// in share reads them after this callback has returned.
					if(resultcode == 0){
						JSONObject data = json.optJSONObject("data");
						ContentUrl = data.optString("ContentUrl");    //分享后返回的链接
						ImgUrl = data.optString("ImgUrl");
						Title=data.optString("Title");
						//分享 到 微信
						share();
					}else{
						T.showShort(getApplicationContext(), json.optString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	//开始分享
	void share(){
		
		// The version check runs on the main thread before any download, so an unusable client
		// gets a message and no network work happens.
		int wxSdkVersion = api.getWXAppSupportAPI();
		if (wxSdkVersion >= TIMELINE_SUPPORTED_VERSION) {
			//检查数据  首先检查服务器返回的图片地址 和 链接
			if(TextUtils.isEmpty(ImgUrl) || TextUtils.isEmpty(ContentUrl)){//如果获取不到   直接提示用户失败
				// Both the image path and the link are required; if either is empty, nothing is
				// sent.
				T.showShort(getApplicationContext(), "未获得地址");
			}else {
				T.showShort(getApplicationContext(), "请稍候……");
				//在子线程中获取图片  耗时操作 网络
				new Thread(new Runnable(){
					@Override
					public void run() {
						// Runs off the main thread because opening the image URL is network work,
						// which Android does not allow on the main thread.
						try {
							// 初始化一个WXWebpageObject，填写url 连接 这个是分享到微信之后 分享的东西的链接
							WXWebpageObject webpage = new WXWebpageObject();
							webpage.webpageUrl = ContentUrl;
							WXMediaMessage msg = new WXMediaMessage(webpage);
							msg.title = Title;
							msg.description = Title;
							// The first two characters of ImgUrl are dropped and the rest is
							// appended to a fixed host to form the image address.
							InputStream is = new URL(
									// 服务器给的图片地址前两个字符需要去掉再拼接
									"http://admin.example" + ImgUrl.substring(2, ImgUrl.length())).openStream();
							Bitmap bmp;
							try {
								bmp = BitmapFactory.decodeStream(is);
							} finally {
								is.close();
							}
							// The downloaded bitmap is scaled to 150 by 130 pixels and the
							// full-size copy is recycled, since only the thumbnail goes into the
							// message.
							Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE * 13 / 15, true);
							bmp.recycle();
							msg.thumbData = MUtil.BmpToByteArray(thumbBmp, true);

							SendMessageToWX.Req req = new SendMessageToWX.Req();
							// A transaction string built from the type and the current time tags
							// the request.
							req.transaction = buildTransaction("webpage");
							req.message = msg;
							// WXSceneTimeline sends the post to the timeline rather than to a
							// single chat.
							req.scene = SendMessageToWX.Req.WXSceneTimeline;
							// 跳转到微信  分享功能界面
							api.sendReq(req);
						} catch (Exception e) {
							// A failure in the download, decode or send is only printed; the user
							// sees no message after "please wait".
							e.printStackTrace();
						}
					}
				}).start();
			}
		} else {
			T.showShort(getApplicationContext(), "您尚未安装微信或版本太低");
		}
	}
		
	/**
	 * Returns the type followed by the current milliseconds; for example, "webpage" at 1000 ms
	 * gives "webpage1000". A null type gives the milliseconds alone.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * 处理 页面回调
	 */
	 @Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// onActivityResult runs before onResume, so getData reloads immediately afterwards and
		// parseOrderJson resets these buttons from the server's new status. The changes made here
		// only cover the time until that load finishes.
		if(resultCode == 1){//评价服务  成功
			btn_remark.setVisibility(View.GONE);
		}
		if(resultCode == CANCEL_SUCCESS){//取消订单成功
			btn_cancel_order.setVisibility(View.GONE);
		}
		// Records the second payment so that leaving this screen reports it to the caller.
		if(resultCode == TWICE_PAY_SUCCESS){
			flag = true;
			btn_twice_pay.setVisibility(View.GONE);
		}
	}

	 @Override
	 public void onBackPressed() {
		 if(flag){
			 this.setResult(TWICE_PAY_SUCCESS);
		 }
		 super.onBackPressed();
	 }
	 
	 @Override
	 protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver added in onCreate, then dismisses any dialog still showing so
		// it does not outlive the activity's window.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
	}
	 
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the order after the payment, cancellation or rating
		// screens return.
		getData();
	}
	
	/**
	 * 解析赢单数据
	 * @param array  赢单数据
	 */
	private void parseWinOrderJson(JSONArray array){
		
		// Each load replaces the list with a new one, so reloading does not duplicate entries.
		winData = new ArrayList<WinOrderDetailBean>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			WinOrderDetailBean bean = new WinOrderDetailBean();
			bean.setWid(obj.optString("wid"));
			bean.setWorderid(obj.optString("windid"));
			bean.setWindid(obj.optString("windid"));
			bean.setOrder_status(obj.optString("wstate"));
			bean.setName(obj.optString("passengername"));
			bean.setPerson_num(obj.optString("booknum"));
			String paytime = obj.optString("paytime");
			// Timestamps are trimmed the same way as the order date, keeping the date and the time
			// to the second. Empty or "null" values leave the bean field unset.
			if(!stringIsEmpty(paytime)){
				bean.setPay_time(paytime.substring(0, 10) + " " + paytime.substring(11, 19));
			}
			bean.setOrder_money(obj.optString("price"));
			bean.setPassengerphone(obj.optString("passengerphone"));
			bean.setUserId(obj.optString("userid"));
			String createtime = obj.optString("createtime");
			if(!stringIsEmpty(createtime)){
				bean.setCreatetime(createtime.substring(0, 10) + " " + createtime.substring(11, 19));
			}
			String deductime = obj.optString("deductime");
			if(!stringIsEmpty(deductime)){
				bean.setDeductime(deductime.substring(0, 10) + " " + deductime.substring(11, 19));
			}
			if(!stringIsEmpty(obj.optString("deductmoney"))){
				bean.setDeductmoney(obj.optString("deductmoney"));
			}
			winData.add(bean);
		}
	}
	
	/**
	 * 判断 字符串是否为空
	 */
	private boolean stringIsEmpty(String str){
		// Treats the literal "null", which optString produces for a JSON null, the same as an
		// empty string.
		if(str.equals("null") || str.equals("") || str == null){
			return true;
		}
		return false;
	}
	
	
	/**
	 * 分享订单到微信   然后再返回到  本app  回调broadcat  再获取 结果 数据
	 */
	class WXOrderShareSuccessReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reports the completed share for this order and user, with the stored key sent as
			// verifyCode.
			String urlString = URLManage.GetShareOrderSucceed();
			RequestParams params = new RequestParams();
			params.put("orderid", orderid);
			params.put("userid", spUtil.getUserid());
			params.put("verifyCode", spUtil.getkey());

			HttpUtil.get(urlString, params, new JsonHttpResponseHandler(){
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseBody, Throwable e) {
					super.onFailure(statusCode, headers, responseBody, e);
					// This request opens no dialog of its own, so the dismiss calls act on
					// whatever loading dialog mDialog last held.
					if(mDialog != null){					
						mDialog.dismiss();
					}
					if(statusCode == 0){
						T.showShort(getApplicationContext(), R.string.http_failure);
					}else {
						T.showShort(getApplicationContext(), R.string.server_failure);
					}
				}

				@Override
				public void onSuccess(JSONObject json) {
					if(mDialog != null){					
						mDialog.dismiss();
					}
					try {
						int resultcode = json.optInt("resultcode");
						String msg = json.optString("msg");
						// On success, the server message is shown with a pointer to the coupon
						// list. Confirming opens the coupon screen and closes this one.
						if(resultcode==0){//成功分享
							DialogUtil.getResultDialog(OrderDetialActivity.this, "提示", (msg + "到我的优惠劵中查看。"), new DialogUtil.OnClickButtonListener() {
								
								@Override
								public void ok(Bundle bundle) {
									Intent intent = new Intent(OrderDetialActivity.this, MyCouponActivity.class);
									startActivity(intent);
									finish();
								}
								
								@Override
								public void cancel() {
								}
							}).show();
						}else {
							// Otherwise the server message is shown in a dialog whose buttons do
							// nothing.
							DialogUtil.getResultDialog(OrderDetialActivity.this, "提示", msg, new DialogUtil.OnClickButtonListener() {
								
								@Override
								public void ok(Bundle bundle) {
								}
								
								@Override
								public void cancel() {
								}
							}).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
		}

	}


}
