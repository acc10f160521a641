/*
 * Lets a user build an hourly-rental car order: pick-up time, passenger, pick-up and drop-off
 * addresses, car model and remarks. Every choice, whether made here or returned from a picker
 * activity through onActivityResult, is written into one shared PickUpBean. The "next" button
 * checks the required fields, can also save the order as a named quick order over HTTP, and then
 * hands the bean to SubOrderActivity. Login state, city, stored address and last location come
 * from the application's preference helper.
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

public class ShiZuActivity extends Activity implements View.OnClickListener{

	private TextView ccr_tv,scsj_tv,scdz_tv,xcdz_tv,ys_tv,xzcx_tv;
	private LinearLayout uptime_layout,chengcheren_layout,yongshi_layout,upaddress_layout,downaddress_layout,seleccar_layout;
	private Button nextBt;
	private CheckBox quick_cb;
	private LinearLayout quick_layout;
	private EditText quick_name_et;
	private EditText bz_et;
	private MApplication app;
	private Dialog mDialog;
	/**
	 * The single order object that findView, the click handlers and onActivityResult all fill in;
	 * it is later passed serialized to SubOrderActivity, so any field the next page needs must be
	 * set here first.
	 */
	private PickUpBean pickUp;
	private  TextView tv_fee_relus;
	private  ServiceConnection conn;
	/**
	 * Current passenger name and phone, shared between the passenger label, the passenger picker
	 * extras and the bean.
	 */
	String rname,tel;
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// Fills the passenger only while the label is still empty, so a passenger chosen in the
		// picker is not overwritten. This covers a user who logs in from the login page opened by
		// onClick and then returns here.
		if (app.getmSpUtil().getLogin()
				&& ccr_tv.getText().length() == 0) {
			rname = app.getmSpUtil().getRealname();
			tel = app.getmSpUtil().getTel();
			ccr_tv.setText(rname + "(" + tel + ")");
			pickUp.setPassangerName(rname);
			pickUp.setPassangerTel(tel);
			pickUp.setPassangerName(rname);
			pickUp.setPassangerTel(tel);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shi_zu);
		app = MApplication.getInstance();
		mDialog = DialogUtil.getLoadingDialog(this);
		pickUp = new PickUpBean();
		// Use-way code 3 is fixed for this screen; it is later sent to the lowest-price lookup,
		// the quick order request and the car picker.
		pickUp.setCaruseway(3);
		findView();
		
		// Must run after findView, because it reads the departure city ID that findView stores in
		// the bean.
		LowestPriceCarUtil.getLowestPriceCarHttp(pickUp.getCaruseway(), pickUp.getDepartureCityID(),this, mDialog, xzcx_tv, pickUp);
	}

	void findView(){
		TitleView mTitle = (TitleView) findViewById(R.id.title);

		mTitle.setTitle(R.string.shizu);
		mTitle.setLeftButton("",  new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				ShiZuActivity.this.finish();
			}
		});
		tv_fee_relus = (TextView) findViewById(R.id.tv_fee_relus);
		tv_fee_relus.setOnClickListener(this);
		ccr_tv = (TextView) findViewById(R.id.ccr_tv);
		scsj_tv = (TextView) findViewById(R.id.scsj_tv);
		scdz_tv = (TextView) findViewById(R.id.scdz_tv);
		xcdz_tv = (TextView) findViewById(R.id.xcdz_tv);
		ys_tv = (TextView) findViewById(R.id.ys_tv);
		xzcx_tv = (TextView) findViewById(R.id.xzcx_tv);
		bz_et = (EditText) findViewById(R.id.bz_et);
		nextBt = (Button) findViewById(R.id.next_bt);
		nextBt.setOnClickListener(this);
		
		bz_et.clearFocus();
		
		// Pre-fills the passenger from the stored profile only when logged in; otherwise rname and
		// tel stay null.
		if(app.getmSpUtil().getLogin()){
			rname = app.getmSpUtil().getRealname();
			tel = app.getmSpUtil().getTel();
			ccr_tv.setText(rname + "(" + tel + ")");
		}

		// 判断是否有上次的经纬度
		if (app.getmSpUtil().getLastGeoPointTime() != 0
				&& new Date().getTime()
						- app.getmSpUtil().getLastGeoPointTime() < Conf.LOCATIONTIMEINTERVAL) {
			// The cached address is reused only when the last fix is younger than
			// Conf.LOCATIONTIMEINTERVAL, measured in milliseconds from Date.getTime(); otherwise a
			// fresh location is requested. The position is stored as "longitude,latitude".
			scdz_tv.setText(app.getmSpUtil().getAddress());
			pickUp.setStartDetail(app.getmSpUtil().getAddress());
			pickUp.setMapposition(app.getmSpUtil().getLastLongitude() + "," + app.getmSpUtil().getLastLatitude());
		} else {
			// The returned connection is kept so onDestroy can unbind it; it stays null when the
			// cached address was used.
			conn = LocationUtil.getLoction(this, scdz_tv, pickUp);
		}
		// Shows the bean's default usage hours, which this screen never changes.
		ys_tv.setText(pickUp.getUseHour()+"小时");
		// Runs in both branches, so the start detail is set from the stored address even when a
		// fresh location was requested.
		pickUp.setStartDetail(app.getmSpUtil().getAddress());
		pickUp.setDepartureCityName(app.getmSpUtil().getCity());
		pickUp.setPassangerName(rname);
		pickUp.setPassangerTel(tel);
		
		Calendar mCalendar = Calendar.getInstance();
		int minute = mCalendar.get(Calendar.MINUTE);
		// Rounds the minute up to the next multiple of five and adds seventy minutes: at 10:23 it
		// adds 5-3+70=72, giving 11:35; at 10:25 it adds 75, giving 11:40.
		mCalendar.add(Calendar.MINUTE, 5 - (minute % 5) + 70);
		// The default departure time depends on the stored city type; the same text is shown and
		// stored, so the time picker can parse it back later.
		String dateStr=MUtil.getDefTimeByCity(app.getmSpUtil().getCityType());
		scsj_tv.setText(dateStr);
		pickUp.setDepartureTime(dateStr);
		
		pickUp.setDepartureCityName(app.getmSpUtil().getCity());
		pickUp.setDepartureCityID(app.getmSpUtil().getCityCode());
		
		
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
		quick_cb = (CheckBox) findViewById(R.id.quick_cb);
		quick_layout = (LinearLayout) findViewById(R.id.quick_layout);
		quick_name_et = (EditText) findViewById(R.id.quick_name_et);
		// The quick-order name field is visible only while the box is checked; next_bt reads the
		// same checkbox to decide whether to save.
		quick_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					quick_layout.setVisibility(View.VISIBLE);
				}else{
					quick_layout.setVisibility(View.GONE);
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
    // Without login, the next button, passenger and both address rows open the login page instead;
    // time, duration, car model and fee rules still work.
    if(!app.getmSpUtil().getLogin() && (v.getId() == R.id.next_bt || v.getId() == R.id.chengcheren_layout 
    		|| v.getId() == R.id.upaddress_layout 
    		|| v.getId() == R.id.downaddress_layout	)){
			Intent intent = new Intent(getApplicationContext(), LoginAcActivity.class);
			startActivity(intent);
    }else {
		switch (v.getId()) {
		case R.id.chengcheren_layout:
			Intent intent = new Intent(getApplicationContext(), ChangePassengerActivity.class);
			intent.putExtra("rname", rname);
			intent.putExtra("tel", tel);
			// Request code 110 is handled in onActivityResult, which also reads an SMS receiver
			// from the result.
			startActivityForResult(intent,110);
			break;
		case R.id.uptime_layout://选择时间
          // The picker starts from the time currently displayed, so that text must stay in the
          // "yyyy-MM-dd HH:mm" pattern that both the default and the picker result use.
          Date d = TimeUtil.getTimeFromString(scsj_tv.getText().toString(), "yyyy-MM-dd HH:mm");
			Calendar c = Calendar.getInstance();
			c.setTime(d);
			// The minimum delay passed to the picker comes from the city type, the same source as
			// the default time.
			new TimePick().showTimePick(this, c,MUtil.getDelayMinute(app.getmSpUtil().getCityType()),new DialogUtil.OnClickButtonListener() {
				
				@Override
				public void ok(Bundle bundle) {
					String dateTime = bundle.getString("datetime");
					pickUp.setDepartureTime(dateTime);
					scsj_tv.setText(dateTime);
				}
				
				@Override
				public void cancel() {
					
				}
			});
			break;
		case R.id.upaddress_layout://选择上车(用车)地址
			
			// Both address pickers share request code 220; the "type" extra is sent back and tells
			// onActivityResult which address to update. Only the pick-up request also passes the
			// use-way.
			Intent intent1 = new Intent(getApplicationContext(),SelectAddressActivity.class);
			intent1.putExtra("type", "upaddress");
			intent1.putExtra("cityName",   app.getmSpUtil().getCity());
			intent1.putExtra("townCode",  app.getmSpUtil().getCityCode());
			intent1.putExtra("carUseWay",  3);
			startActivityForResult(intent1, 220);
			break;
		case R.id.downaddress_layout://选择下车地址
			Intent intent2 = new Intent(getApplicationContext(),SelectAddressActivity.class);
			intent2.putExtra("type", "downaddress");
			intent2.putExtra("cityName",   app.getmSpUtil().getCity());
			intent2.putExtra("townCode",  app.getmSpUtil().getCityCode());
			startActivityForResult(intent2, 220);
			break;
		case R.id.yongshi_layout:
			//时租用车不能更改用时
			T.showShort(getApplicationContext(), "时租用车方式不能更改用车时长");
			break;
		case R.id.seleccar_layout:
			
			// Request code 444 returns the car ID, name, prices and passenger limit.
			Intent intent3 = new Intent(getApplicationContext(),SelectCarActivity.class);
			intent3.putExtra("caruseway", pickUp.getCaruseway());
			intent3.putExtra("townID",  app.getmSpUtil().getCityCode());
			startActivityForResult(intent3, 444);
			
			break;
		case R.id.tv_fee_relus://费用规则
			Intent intent4 = new Intent(this,FeeRelusActivity.class);
			startActivity(intent4);
			break;
		case R.id.next_bt:
			// Checks run in order and stop at the first missing field, showing one toast: time,
			// pick-up address, drop-off address, car model, then quick-order name.
			if (TextUtils.isEmpty(pickUp.getDepartureTime())) {
				T.showShort(getApplicationContext(), "请选择上车时间");
				return;
			}
			if (TextUtils.isEmpty(pickUp.getStartDetail())) {
				T.showShort(getApplicationContext(), "请填写上车地址");
				return;
			}
			if (TextUtils.isEmpty(pickUp.getArriveAdress())) {
				T.showShort(getApplicationContext(), "请填写下车地址");
				return;
			}
			if (TextUtils.isEmpty(pickUp.getRentcarID())) {
				T.showShort(getApplicationContext(), "请选择车型");
				return;
			}
		    if (quick_cb.isChecked()&&quick_name_et.getText().toString().trim().length() == 0) {
		    	T.showShort(getApplicationContext(), "请输入快捷订车名称");
				return;
			}
			if (quick_cb.isChecked()) {
				// Kept in the params field; the request runs asynchronously and this activity
				// moves on without waiting, so its outcome shows only as a toast from the
				// callback.
				params = new RequestParams();
				params.put("targetCityID", pickUp.getTargetCityID());
				params.put("carusewayID", pickUp.getCaruseway()+"");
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
				mDialog.show();
				getDataByHttp(URLManage.AddQuickOrderCarT(), params);
			}
			// Remarks are read only here, just before the bean is handed off.
			pickUp.setRemarks(bz_et.getText().toString());
			Intent intent5 = new Intent(getApplicationContext(),SubOrderActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("pickUp", pickUp);
			intent5.putExtras(bundle);
			startActivity(intent5);
			// Finishing removes this page, so going back from the order page skips it.
			finish();
			break;

		}
    }
	}
	RequestParams params;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Requests with result code 0 (RESULT_CANCELED) are ignored, so backing out of a picker
		// keeps the earlier choices.
		if (resultCode!=0) {
			switch (requestCode) {
			case 110://选择乘车人
				if (data != null) {
					rname = data.getStringExtra("rname");
					tel = data.getStringExtra("tel");
					pickUp.setPassangerName(rname);
					pickUp.setPassangerTel(tel);
					ccr_tv.setText(rname+"("+tel+")");
					String smsRece = data.getStringExtra("SMSReceiver");
					pickUp.setSMSReceiver(smsRece);
				}

				break;
			case 111://选择乘车人
				if (data != null) {
					rname = data.getStringExtra("rname");
					tel = data.getStringExtra("tel");
					pickUp.setPassangerName(rname);
					pickUp.setPassangerTel(tel);
					ccr_tv.setText(rname+"("+tel+")");
					xcdz_tv.setText(data.getStringExtra("address"));
				}
				break;
			case 220:
				if (data != null) {
					
					String address = data.getStringExtra("address");
					double  latitude = data.getDoubleExtra("latitude",0);
					double  longitude = data.getDoubleExtra("longitude",0);
					String type = data.getStringExtra("type");
					String city = data.getStringExtra("city");
					String townCode = data.getStringExtra("townCode");
					L.d("townCode : " + townCode);
					// type 区分上车地址与下车地址
					if (type.equals("upaddress")) {
						scdz_tv.setText(address);
						pickUp.setStartDetail(address);
						pickUp.setDepartureCityName(city);
						pickUp.setDepartureCityID(townCode);
						pickUp.setMapposition(longitude+","+latitude);
					}else if (type.equals("downaddress")) { 
						xcdz_tv.setText(address);
						pickUp.setArriveAdress(address);
						pickUp.setTargetCityName(city);
						pickUp.setTargetCityID(townCode);
						pickUp.setEndposition(longitude+","+latitude);
					}
					L.d(address+"___"+latitude+"___"+longitude);
				}
				break;
			case 444://选择车型返回的数据 
				if (data!=null) {
					String carname = data.getStringExtra("carname");
					// The car ID is stored as a string, e.g. 12 becomes "12"; the passenger limit
					// defaults to 4 when absent. The label shows the start price, not the car
					// name.
					int carId = data.getIntExtra("rentcarid", 0);
					String orderMoney = data.getStringExtra("orderMoney");
					String orderInfo = data.getStringExtra("orderInfo");
					String startPrice = data.getStringExtra("startPrice");
					int maxpeosonCount = data.getIntExtra("passenger_num", 4);
					pickUp.setRentcarID(carId + "");
					pickUp.setRentcarName(carname);
					pickUp.setOrderMoney(orderMoney);
					pickUp.setOrderInfo(orderInfo);
					pickUp.setMaxpassangerNum(maxpeosonCount);
					xzcx_tv.setText(startPrice);
					
				}
				break;
				
			default:
				break;
			}

		}
	}
	
	void getDataByHttp(String url_str,RequestParams params){
		
		// Shared callback for the quick-order save; both paths dismiss the loading dialog if it
		// still exists.
		HttpUtil.get(url_str, params, new JsonHttpResponseHandler(){
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				if (mDialog!=null) {
					mDialog.dismiss();
				}
				// A status of 0 shows the network-failure message; any other status shows the
				// server-failure message.
				if (statusCode==0) {
					T.showLong(getApplicationContext(), R.string.http_failure);
				}else{
					T.showLong(getApplicationContext(), R.string.server_failure);
				}
			}
			@Override
			public void onSuccess(JSONObject json) {
				L.i("json", ""+json.toString());
				if (mDialog!=null) {
					mDialog.dismiss();
				}
				try {
					// resultcode 0 means the quick order was saved; any other value shows the
					// failure toast. A missing key raises JSONException, which is only printed, so
					// no toast appears.
					int result = json.getInt("resultcode");
					if (result == 0) {
						Toast.makeText(ShiZuActivity.this, "快捷订车保存成功", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(ShiZuActivity.this, "快捷订车保存失败", Toast.LENGTH_SHORT).show();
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
		// Dismissing a showing dialog avoids leaking its window; setting it to null makes the HTTP
		// callbacks skip their dismiss.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
		// Unbinds only when findView started a location request; on the cached-address path conn
		// is null.
		if (conn!=null) {
			unbindService(conn);
		}
	}

	
	
}
