/*
 * Runs an airport drop-off booking screen. It fills one PickUpBean with defaults: car use way 2,
 * the saved city and a default departure time, the passenger from the saved login, and the pickup
 * point from a recent location fix or a fresh lookup. Each row opens a picker dialog or a child
 * screen, and the chosen values are written into both the bean and the row's label. Child screens
 * report back through onActivityResult under request codes 110, 111, 220 and 444. The next button
 * validates the bean, may send a quick-order template, then passes the bean to SubOrderActivity
 * and finishes.
 */
package cn.zenbebex.android.activity.zuche;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenbebex.android.R;
import cn.zenbebex.android.activity.myinfo.FeeRelusActivity;
import cn.zenbebex.android.activity.myinfo.LoginAcActivity;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.bean.PickUpBean;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.util.CityPick;
import cn.zenbebex.android.util.Conf;
import cn.zenbebex.android.util.DialogUtil;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.LocationUtil;
import cn.zenbebex.android.util.LowestPriceCarUtil;
import cn.zenbebex.android.util.MUtil;
import cn.zenbebex.android.util.T;
import cn.zenbebex.android.util.TimePick;
import cn.zenbebex.android.util.TimeUtil;
import cn.zenbebex.android.view.TitleView;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Calendar;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SongjiActivity extends Activity implements View.OnClickListener {

	/** 乘车人 */
	private TextView ccr_tv;
	/** 上车时间 */
	private TextView scsj_tv;
	/** 下车地址（机场） */
	private TextView scdz_tv;
	/** 上车地址 */
	private TextView xcdz_tv;
	/** 用时 */
	private TextView ys_tv;
	/** 选择车型 */
	private TextView xzcx_tv;
	/** 备注 */
	private TextView bz_tv;
	
	/** 乘车人 */
	private LinearLayout chengcheren_layout;
	/** 上车时间 */
	private LinearLayout uptime_layout;
	/** 用时 */
	private LinearLayout yongshi_layout;
	/** 下车地址（机场） */
	private LinearLayout upaddress_layout;
	/** 上车地址 */
	private LinearLayout downaddress_layout;
	/** 选择车型 */
	private LinearLayout seleccar_layout;

	/** 下一步 */
	private Button nextBt;
	
	/** 订单信息 */
	private PickUpBean pickUp;
	/**
	 * Application singleton whose saved-preferences helper supplies login state, city, location
	 * and user identity throughout this screen.
	 */
	private MApplication app;
	private Dialog mDialog;
	/**
	 * Set only when a fresh location lookup was started in findView; onDestroy unbinds it when
	 * non-null.
	 */
	private ServiceConnection conn;
	
	private CheckBox quick_cb;
	private LinearLayout quick_layout;
	private EditText quick_name_et;
	private TextView tv_fee_relus;
	
	/**
	 * Holds the last quick-order request; it is rebuilt on each submit with the quick-order box
	 * checked.
	 */
	RequestParams params;
	/**
	 * rname and tel are the current passenger, kept in step with pickUp and ccr_tv and handed to
	 * the passenger screen.
	 */
	String rname;
	String tel;
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// Refills the passenger only while the label is empty, so a user who logged in elsewhere
		// gets a passenger, and a passenger already chosen is not overwritten.
		if (app.getmSpUtil().getLogin()){
			if (ccr_tv.getText().length()==0){
				rname = app.getmSpUtil().getRealname();
				tel = app.getmSpUtil().getTel();
				ccr_tv.setText(rname+"("+tel+")");
				pickUp.setPassangerName(rname);
				pickUp.setPassangerTel(tel);
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_songji);
		app = MApplication.getInstance();
		mDialog = DialogUtil.getLoadingDialog(this);
		// The bean must exist before findView, because findView writes defaults into it.
		pickUp = new PickUpBean();
		pickUp.setCaruseway(2);
		
		findView();
		// Runs after findView because findView sets the departure city ID from the saved city
		// code; the util receives the car label and the bean.
		LowestPriceCarUtil.getLowestPriceCarHttp(pickUp.getCaruseway(), pickUp.getDepartureCityID(), this, mDialog, xzcx_tv, pickUp);
	}
	
	/**
	 * 加载
	 */
	void findView() {
		// 标题栏
		TitleView mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle(R.string.songji);
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				finish();
			}
		});
		tv_fee_relus = (TextView)findViewById(R.id.tv_fee_relus);
		tv_fee_relus.setOnClickListener(this);
		ccr_tv = (TextView) findViewById(R.id.ccr_tv);
		scsj_tv = (TextView) findViewById(R.id.scsj_tv);
		scdz_tv = (TextView) findViewById(R.id.scdz_tv);
		xcdz_tv = (TextView) findViewById(R.id.xcdz_tv);
		ys_tv = (TextView) findViewById(R.id.ys_tv);//用时
		xzcx_tv = (TextView) findViewById(R.id.xzcx_tv);
		bz_tv = (TextView) findViewById(R.id.bz_tv);
		nextBt = (Button) findViewById(R.id.next_bt);
		nextBt.setOnClickListener(this);
		bz_tv.clearFocus();
		
		//默认为正定机场
		if ("130101".equals(app.getmSpUtil().getCityCode())){
			pickUp.setAirporoID("27");
			pickUp.setAirporoName("正定机场");
			pickUp.setArriveAdress("正定机场");
			pickUp.setTargetCityID("130101");
			pickUp.setTargetCityName("石家庄");
			pickUp.setEndposition("114.704605,38.282669");
			scdz_tv.setText(pickUp.getAirporoName());
		}
		//乘车人
		if (app.getmSpUtil().getLogin()){
			rname = app.getmSpUtil().getRealname();
			tel = app.getmSpUtil().getTel();
			ccr_tv.setText(rname+"("+tel+")");
		}

		// 上次定位是否在5分钟之内
		if (app.getmSpUtil().getLastGeoPointTime() != 0
				&& new Date().getTime() - app.getmSpUtil().getLastGeoPointTime() < Conf.LOCATIONTIMEINTERVAL) {
			xcdz_tv.setText(app.getmSpUtil().getAddress());
			pickUp.setMapposition(app.getmSpUtil().getLastLongitude()+","+app.getmSpUtil().getLastLatitude());
			pickUp.setStartDetail(app.getmSpUtil().getAddress());
		} else {
			// Otherwise the location util is given the label and bean to fill, and its returned
			// connection is kept for unbinding.
			conn = LocationUtil.getLoction(this, xcdz_tv, pickUp);
		}
		
		// Shows whatever use-hour value the new bean starts with, followed by the hours suffix.
		ys_tv.setText(pickUp.getUseHour()+"小时");
		pickUp.setPassangerName(rname);
		pickUp.setPassangerTel(tel);
		
		pickUp.setDepartureCityName(app.getmSpUtil().getCity());
		pickUp.setDepartureCityID(app.getmSpUtil().getCityCode());
		//默认上车时间
		String dateStr = MUtil.getDefTimeByCity(app.getmSpUtil().getCityType());
		scsj_tv.setText(dateStr);
		pickUp.setDepartureTime(dateStr);

		chengcheren_layout = (LinearLayout) findViewById(R.id.chengcheren_layout);
		uptime_layout = (LinearLayout) findViewById(R.id.uptime_layout);
		yongshi_layout = (LinearLayout) findViewById(R.id.yongshi_layout);
		upaddress_layout = (LinearLayout) findViewById(R.id.upaddress_layout);
		downaddress_layout = (LinearLayout) findViewById(R.id.downaddress_layout);
		seleccar_layout = (LinearLayout) findViewById(R.id.seleccar_layout);

		uptime_layout.setOnClickListener(this);
		chengcheren_layout.setOnClickListener(this);
		yongshi_layout.setOnClickListener(this);
		upaddress_layout.setOnClickListener(this);
		downaddress_layout.setOnClickListener(this);
		seleccar_layout.setOnClickListener(this);
		
		// 以下为快捷订车
		quick_cb = (CheckBox) findViewById(R.id.quick_cb);
		quick_layout = (LinearLayout) findViewById(R.id.quick_layout);
		quick_name_et = (EditText) findViewById(R.id.quick_name_et);

		// 快捷订车
		quick_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					quick_layout.setVisibility(View.VISIBLE);
				} else {
					quick_layout.setVisibility(View.GONE);
				}
			}
		});
	}


	@Override
	public void onClick(View v) {
		// 登录
		if (!app.getmSpUtil().getLogin()
				&& (v.getId() == R.id.next_bt || v.getId() == R.id.chengcheren_layout)) {
			Intent intent = new Intent(getApplicationContext(), LoginAcActivity.class);
			// Handled under request code 111 in onActivityResult.
			startActivityForResult(intent, 111);
			return;
		}
		
		switch (v.getId()) {
		case R.id.chengcheren_layout:// 乘车人
			Intent passengerIntent = new Intent(getApplicationContext(), ChangePassengerActivity.class);
			passengerIntent.putExtra("rname", rname);
			passengerIntent.putExtra("tel", tel);
			startActivityForResult(passengerIntent, 110);
			break;
		case R.id.uptime_layout:// 上车时间
			//获取上一次选择的时间
			Date date = TimeUtil.getTimeFromString(scsj_tv.getText().toString(),"yyyy-MM-dd HH:mm");
			Calendar cl = Calendar.getInstance();
			cl.setTime(date);
			/// 时间选择器
			TimePick datePick = new TimePick();
			// The earliest selectable time is offset by a delay that depends on the city type.
			datePick.showTimePick(this,cl,MUtil.getDelayMinute(app.getmSpUtil().getCityType()),
					new DialogUtil.OnClickButtonListener() {
						
						@Override
						public void ok(Bundle bundle) {
							String datetime = bundle.getString("datetime");
							pickUp.setDepartureTime(datetime);
							scsj_tv.setText(datetime);
						}
						
						@Override
						public void cancel() {
						}
					});
			break;
		case R.id.upaddress_layout:// 下车地址
			/// 机场选择器
			CityPick c = new CityPick(app.getmSpUtil().getCityCode());
			c.showAirports(this, new DialogUtil.OnClickButtonListener() {
				@Override
				public void ok(Bundle bundle) {
					// The chosen airport's town code becomes the target city, and its position
					// string becomes the end position.
					pickUp.setAirporoID(bundle.getString("airportid"));
					pickUp.setAirporoName(bundle.getString("town"));
					pickUp.setArriveAdress(bundle.getString("town"));
					pickUp.setTargetCityID(bundle.getString("townCode"));
					pickUp.setTargetCityName(bundle.getString("city"));
					pickUp.setEndposition(bundle.getString("airportposition"));
					scdz_tv.setText(pickUp.getAirporoName());
				}

				@Override
				public void cancel() {
				}
			});
			break;
		case R.id.downaddress_layout:// 上车地址
			// The "upaddress" type is echoed back and checked before the result is applied.
			Intent intent = new Intent(getApplicationContext(), SelectAddressActivity.class);
			intent.putExtra("type", "upaddress");
			intent.putExtra("cityName", app.getmSpUtil().getCity());
			intent.putExtra("townCode", app.getmSpUtil().getCityCode());
			intent.putExtra("carUseWay", 2);
			startActivityForResult(intent, 220);
			break;

		case R.id.yongshi_layout:
			// The picked hour count is stored in the bean as a string.
			final Dialog dialog = DialogUtil.getUseTimePick(this, new DialogUtil.OnClickButtonListener() {
				@Override
				public void ok(Bundle bundle) {
					int value = bundle.getInt("value");
					pickUp.setUseHour(value + "");
					ys_tv.setText(value + "小时");
				}

				@Override
				public void cancel() {

				}
			});
			dialog.show();
			break;
		case R.id.seleccar_layout:// 选择车型
			// Result returns under request code 444 and sets the car ID that the next button
			// requires.
			Intent addrintent = new Intent(getApplicationContext(), SelectCarActivity.class);
			addrintent.putExtra("caruseway", pickUp.getCaruseway());
			addrintent.putExtra("townID", app.getmSpUtil().getCityCode());
			startActivityForResult(addrintent, 444);
			break;
			
		case R.id.tv_fee_relus://计费规则
			Intent ruleintent = new Intent(this,FeeRelusActivity.class);
			startActivity(ruleintent);
			break;
		case R.id.next_bt: // 下一步
			// 订单检查
			// 检查机场
			if (TextUtils.isEmpty(pickUp.getAirporoID())) {
				T.showShort(getApplicationContext(), "请选择机场");
				return;
			}
			// 检查上车时间
			if (TextUtils.isEmpty(pickUp.getDepartureTime())) {
				T.showShort(getApplicationContext(), "请选择上车时间");
				return;
			}

			// 检查下车地址
			if (TextUtils.isEmpty(pickUp.getArriveAdress())) {
				T.showShort(getApplicationContext(), "请填写下车地址");
				return;
			}
			// 检查车型
			if (TextUtils.isEmpty(pickUp.getRentcarID())) {

				T.showShort(getApplicationContext(), "请选择车型");
				return;
			}

			// Remarks are copied into the bean only at submit time, never while typing.
			pickUp.setRemarks(bz_tv.getText().toString());
			
			//检查订单是否过期
			Date sdate = TimeUtil.getTimeFromString(this.scsj_tv.getText().toString(),"yyyy-MM-dd HH:mm");
			Calendar scalendar = Calendar.getInstance();
			scalendar.setTime(sdate);
			// Rejects a departure time that has become too close or past for the city type, for
			// example one picked earlier that aged while the rest of the form was filled.
			boolean isOut = MUtil.isTimeout(scalendar,app.getmSpUtil().getCityType());
			if (isOut){
				T.showShort(getApplicationContext(),"订单已超时,请重新选择时间");
				return;
			}
			
			// 是否需要快捷订车
			if (quick_cb.isChecked()) {
				// 检查快捷订车是否输入
				if (quick_name_et.getText().toString().trim().length() == 0) {
					T.showShort(getApplicationContext(), "请输入快捷订车名称");
					return;
				}

				params = new RequestParams();
				params.put("targetCityID", pickUp.getTargetCityID());
				params.put("carusewayID", pickUp.getCaruseway() + "");
				params.put("arriveAddress", pickUp.getArriveAdress());
				params.put("EndPosition", pickUp.getEndposition());
				params.put("passengerName", pickUp.getPassangerName());
				params.put("passengerPhone", pickUp.getPassangerTel());
				params.put("userid", app.getmSpUtil().getUserid());
				params.put("quickOrderName", quick_name_et.getText().toString());
				params.put("rentCarID", pickUp.getRentcarID());
				params.put("departureCityID", pickUp.getDepartureCityID());
				params.put("startAddress", pickUp.getStartDetail());
				params.put("startAddressDetail", pickUp.getStartDetail());
				params.put("mapPoint", pickUp.getMapposition());
				params.put("verifyCode", app.getmSpUtil().getkey());
				// The loading dialog is dismissed in either HTTP callback; navigation below does
				// not wait for the response.
				mDialog.show();
				getDataByHttp(URLManage.AddQuickOrderCarT(), params);
			}

			// Reached whether or not a quick order was sent; the bean travels as a Serializable
			// extra under "pickUp".
			Intent zuCheIntent = new Intent(getApplicationContext(), SubOrderActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("pickUp", pickUp);
			zuCheIntent.putExtras(bundle);
			startActivity(zuCheIntent);
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result code 0 is Activity.RESULT_CANCELED, so backing out of any child screen leaves the
		// bean untouched.
		if (resultCode == 0) {
			return;
		}

		switch (requestCode) {

		case 444: // 选择车型

			if (data != null) {
				String carname = data.getStringExtra("carname");
				// A missing car ID becomes "0", which is non-empty and passes the car check. A
				// missing passenger count defaults to 4.
				int rentcarid = data.getIntExtra("rentcarid", 0);
				String orderMoney = data.getStringExtra("orderMoney");
				String orderInfo = data.getStringExtra("orderInfo");
				String startPrice = data.getStringExtra("startPrice");
				int passenger_num = data.getIntExtra("passenger_num", 4);
				pickUp.setRentcarID(rentcarid + "");
				pickUp.setRentcarName(carname);
				pickUp.setOrderMoney(orderMoney);
				pickUp.setOrderInfo(orderInfo);
				pickUp.setMaxpassangerNum(passenger_num);
				// The car row shows the start price returned by the car screen, not the car name.
				this.xzcx_tv.setText(startPrice);
			}

			break;
		case 111: // 登录
			if (data != null) {
				rname = data.getStringExtra("rname");
				tel = data.getStringExtra("tel");
				pickUp.setPassangerName(rname);
				pickUp.setPassangerTel(tel);
				ccr_tv.setText(rname+"("+tel+")");
			}
			
			break;
		case 220:// 上车地址
			if (data != null) {
				String address = data.getStringExtra("address");
				double latitude = data.getDoubleExtra("latitude", 0);
				double longitude = data.getDoubleExtra("longitude", 0);
				String type = data.getStringExtra("type");
				String city = data.getStringExtra("city");
				String townCode = data.getStringExtra("townCode");

				// Only address results tagged "upaddress" change the departure point, city and map
				// position.
				if (type.equals("upaddress")) {
					this.xcdz_tv.setText(address);
					pickUp.setStartDetail(address);
					pickUp.setDepartureCityName(city);
					pickUp.setDepartureCityID(townCode);
					// Stored as "longitude,latitude", matching the order used for the stored
					// location fix.
					pickUp.setMapposition(longitude+","+latitude);
				}
				L.d(address+"___"+latitude+"___"+longitude);
			}
			break;
		case 110:// 乘车人
			if (data != null) {
				rname = data.getStringExtra("rname");
				tel = data.getStringExtra("tel");
				pickUp.setPassangerName(rname);
				pickUp.setPassangerTel(tel);
				ccr_tv.setText(rname+"("+tel+")");
				// Only the passenger screen result carries an SMS receiver; the login result does
				// not set one.
				String SMSReceiver = data.getStringExtra("SMSReceiver");
				pickUp.setSMSReceiver(SMSReceiver);
			}
			break;
		}
	}

	void getDataByHttp(String urlString, RequestParams params) {

		// The request runs asynchronously, so these callbacks may fire after the activity has
		// called finish.
		HttpUtil.get(urlString, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				if (null != mDialog) {
					mDialog.dismiss();
				}
				// A status of 0 means no HTTP response arrived and is reported as a network
				// failure; any other status is reported as a server failure.
				if (statusCode == 0) {
					T.showLong(getApplicationContext(), R.string.http_failure);
				} else {
					T.showLong(getApplicationContext(), R.string.server_failure);
				}
			}

			@Override
			public void onSuccess(JSONObject json) {
				L.i("json", "" + json.toString());
				if (null != mDialog) {
					mDialog.dismiss();
				}
				try {
					// resultcode 0 means the quick order was saved. A missing key throws
					// JSONException, which is only logged, and no toast appears.
					int resultcode = json.getInt("resultcode");
					if (resultcode == 0) {
						Toast.makeText(SongjiActivity.this, "快捷订车保存成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(SongjiActivity.this, "快捷订车保存失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing a showing dialog before the window goes away prevents a leaked window.
		// Nulling it makes the HTTP callbacks' null checks skip the dismiss.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
		// Unbinds only when findView started a location lookup; a reused fix never binds a
		// service.
		if (conn!=null){
			unbindService(conn);
		}
	}
}
