/*
 * Builds the airport pickup booking screen. It fills one PickUpBean with the passenger, time,
 * airport, drop-off address and car choice, then passes that bean to SubOrderActivity. onCreate
 * creates the bean with car use way 1. findView seeds the airport from fixed values for city code
 * 130101, or otherwise from a server lookup, and each path then asks LowestPriceCarUtil for a
 * price. Picker dialogs and onActivityResult (request codes 110, 220, 444 and 8888) write each
 * choice into both the bean and its label. A checked quick-order box also sends the bean's fields
 * to a save endpoint on submit.
 */
package cn.zenbebex.android.activity.zuche;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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
import cn.zenbebex.android.util.DialogUtil;
import cn.zenbebex.android.util.L;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 接机
 */
public class JieJiActivity extends Activity implements View.OnClickListener {

	
	/**
	 * Gives access to login state and the stored user profile through getmSpUtil; almost every
	 * step reads from it.
	 */
	private MApplication app;
	/**
	 * Loading dialog shared by the HTTP callbacks and LowestPriceCarUtil; onDestroy sets it to
	 * null, which is why every dismiss checks for null first.
	 */
	private	Dialog mDialog;
	/**
	 * Order being assembled; every picker and result handler writes into it, and the next button
	 * sends it on serialized under the key "pickUp".
	 */
	private PickUpBean pickUp;

	private TextView ccr_tv;// 乘车人
	private TextView scsj_tv;// 上车时间
	private TextView scdz_tv;// 上车地址
	private TextView xcdz_tv;// 下车地址
	private TextView ys_tv;// 选择航站楼
	private TextView xzcx_tv;// 选择车型
	private TextView bz_tv;// 备注
	private Button nextBt;
	private TextView tv_fee_relus;
	
	private LinearLayout chengcheren_layout;
	private LinearLayout uptime_layout;
	private LinearLayout yongshi_layout;
	/**
	 * Kept apart from the bean because the passenger picker receives them as extras and onResume
	 * refills them from the stored profile.
	 */
	String rname;// 乘车人姓名
	String tel;//乘车人电话
	private LinearLayout upaddress_layout;//上车航班
	private LinearLayout downaddress_layout;
	private LinearLayout seleccar_layout;
	
	private CheckBox quick_cb;
	private LinearLayout quick_layout;
	private EditText quick_name_et;
	/**
	 * Only assigned when the quick-order box is checked at submit time.
	 */
	RequestParams params;
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// Refills the passenger only while the label is empty, so a passenger picked through
		// request 110 is not overwritten; this covers a user who logs in after the screen opened
		// logged out.
		if(app.getmSpUtil().getLogin()){
			if(ccr_tv.getText().length()==0){
				rname = app.getmSpUtil().getRealname();
				tel = app.getmSpUtil().getTel();
				ccr_tv.setText(rname + "(" + tel + ")");
				pickUp.setPassangerName(rname);
				pickUp.setPassangerTel(tel);
			}
			
		}
	}

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// pickUp and mDialog must exist before findView runs, because findView writes into the
		// bean and may pass the dialog to the price lookup.
		setContentView(R.layout.activity_jie_ji);
		
		app = MApplication.getInstance();
		mDialog = DialogUtil.getLoadingDialog(JieJiActivity.this);
		
		pickUp = new PickUpBean();
		// This use-way value is sent to SelectCarActivity, to the lowest-price lookup and to the
		// quick-order save.
		pickUp.setCaruseway(1);
		findView();
	}
	
	

	void findView(){
		TitleView mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle(R.string.jieji);
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener(){
			@Override
			public void onClick(View button) {
				finish();
			}
		});
		
		tv_fee_relus = (TextView) findViewById(R.id.tv_fee_relus);
		tv_fee_relus.setOnClickListener(this);
		
		ccr_tv=(TextView) findViewById(R.id.ccr_tv);
		scsj_tv=(TextView) findViewById(R.id.scsj_tv);
		scdz_tv=(TextView) findViewById(R.id.scdz_tv);
		xcdz_tv=(TextView) findViewById(R.id.xcdz_tv);
		ys_tv=(TextView) findViewById(R.id.ys_tv);
		xzcx_tv=(TextView) findViewById(R.id.xzcx_tv);
		bz_tv=(TextView) findViewById(R.id.bz_tv);
		nextBt=(Button) findViewById(R.id.next_bt);
		nextBt.setOnClickListener(this);
		bz_tv.clearFocus();
		
		
		// When logged out, rname and tel stay null, and those nulls are still written into the
		// bean further down.
		if(app.getmSpUtil().getLogin()){
			rname = app.getmSpUtil().getRealname();
			tel = app.getmSpUtil().getTel();
			ccr_tv.setText(rname + "(" + tel + ")");
		}
		
		
		// City code 130101 gets a fixed airport ID, name and coordinates with no network call;
		// other cities load their first listed airport asynchronously.
		if("130101".equals(app.getmSpUtil().getCityCode())){
			pickUp.setAirporoID("27");
			pickUp.setAirporoName("正定机场");
			pickUp.setStartDetail("正定机场");
			pickUp.setDepartureCityID(app.getmSpUtil().getCityCode());
			pickUp.setDepartureCityName("石家庄市区");
			pickUp.setMapposition("114.704605,38.282669");
			ys_tv.setText(pickUp.getAirporoName());
			
			LowestPriceCarUtil.getLowestPriceCarHttp(pickUp.getCaruseway(), pickUp.getDepartureCityID(), this, mDialog, xzcx_tv,pickUp);
		}else{
			// Until this response arrives, the start detail stays empty, so the next button's
			// airport check stops the user.
			getAirportByCity();
		}
		
		pickUp.setPassangerName(rname);
		pickUp.setPassangerTel(tel);
		// The label text is later parsed with the pattern yyyy-MM-dd HH:mm, both for the timeout
		// check and to seed the time picker.
		String dateStr = MUtil.getDefTimeByCity(app.getmSpUtil().getCityType());
		scsj_tv.setText(dateStr);
		pickUp.setDepartureTime(dateStr);
		// Runs after the airport branch, so it replaces the fixed branch's departure city name
		// with the stored city; the server branch sets it again when its response arrives.
		pickUp.setDepartureCityName(app.getmSpUtil().getCity());
		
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
		// Shows the quick-order name field only while the box is checked; the name is required at
		// submit only in that state.
		quick_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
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
		// A logged-out user who taps next, passenger, flight, drop-off or airport goes to the
		// login screen instead; the time, car-selection and fee-rule taps still work without
		// login.
		if(!app.getmSpUtil().getLogin() &&(v.getId()==R.id.next_bt || v.getId()==R.id.chengcheren_layout || v.getId()==R.id.upaddress_layout ||v.getId()==R.id.downaddress_layout ||v.getId()==R.id.yongshi_layout)){
			Intent intent = new Intent(getApplicationContext(), LoginAcActivity.class);
			startActivity(intent);
		}else{		
			switch (v.getId()) {
			case R.id.next_bt://下一步 
				// Checks airport, then drop-off address, then car; the first missing one shows a
				// toast and stops the submit.
				if(TextUtils.isEmpty(pickUp.getStartDetail())){
					T.showShort(getApplicationContext(), "请选择机场");
					return;
				}
				
				if(TextUtils.isEmpty(pickUp.getArriveAdress())){
					T.showShort(getApplicationContext(), "请填写下车地址");
					return;
				}
				
				if(TextUtils.isEmpty(pickUp.getRentcarID())){
					T.showShort(getApplicationContext(), "请选择车型");
					return;
				}
				// Remarks are read only at submit time; nothing else copies them into the bean.
				pickUp.setRemarks(bz_tv.getText().toString());
				
				
				// Re-parses the label rather than reading the bean, so a time set by the picker or
				// by a flight result is checked the same way.
				Date sdate = TimeUtil.getTimeFromString(scsj_tv.getText().toString(), "yyyy-MM-dd HH:mm");
				Calendar scalendar = Calendar.getInstance();
				scalendar.setTime(sdate);
				if(MUtil.isTimeout(scalendar, app.getmSpUtil().getCityType())){
					T.showShort(getApplicationContext(), "订单已超时,请重新选择时间");
					return;
				}
				
				// The save request is sent without waiting; the code after this block starts the
				// next screen and finishes this one right away.
				if(quick_cb.isChecked()){
					if(quick_name_et.getText().toString().trim().length()==0){
						T.showShort(getApplicationContext(), "请输入快捷订车名称");
						return;
					}
					
					params = new RequestParams();
					// Mirrors the bean's fields. startAddress and startAddressDetail both take the
					// airport start detail.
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
				
				
				// The bean travels as a Serializable extra, and finish removes this screen from
				// the back stack.
				Intent intent = new Intent(getApplicationContext(), SubOrderActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("pickUp", pickUp);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
				break;
				
			case R.id.chengcheren_layout:
				Intent intent_renyuan=new Intent(getApplicationContext(), ChangePassengerActivity.class);
				intent_renyuan.putExtra("rname", rname);
				intent_renyuan.putExtra("tel", tel);
				startActivityForResult(intent_renyuan,110);
				break;
				
			case R.id.uptime_layout://上车时间
				
				// The picker opens at the currently shown time; the city type sets its minimum
				// delay in minutes.
				Date date = TimeUtil.getTimeFromString(scsj_tv.getText().toString(), "yyyy-MM-dd HH:mm");
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				
				TimePick tp = new TimePick();
				tp.showTimePick(this, calendar, MUtil.getDelayMinute(app.getmSpUtil().getCityType()), new DialogUtil.OnClickButtonListener() {
					@Override
					public void ok(Bundle bundle) {
						final String datetime = bundle.getString("datetime");
						pickUp.setDepartureTime(datetime);
						scsj_tv.setText(datetime);
					}
					@Override
					public void cancel() {
						
					}
				});
				
				break;
			case R.id.upaddress_layout://上车航班
				Intent intent_hangban=new Intent(getApplicationContext(), FlightNumberActivity.class);
				// Request code 8888 comes back with a flight number and arrival time, which become
				// the departure time.
				startActivityForResult(intent_hangban,8888);
				break;	
				
			case R.id.downaddress_layout://下车地点
				Intent intent_selectaddress=new Intent(getApplicationContext(), SelectAddressActivity.class);
				// The result echoes this type, and onActivityResult uses it to choose whether the
				// start fields or the arrive fields are written.
				intent_selectaddress.putExtra("type", "downaddress");
				intent_selectaddress.putExtra("cityName", app.getmSpUtil().getCity());
				intent_selectaddress.putExtra("townCode", app.getmSpUtil().getCityCode());
				intent_selectaddress.putExtra("carUseWay", 1);
				startActivityForResult(intent_selectaddress,220);
				break;
				
			case R.id.yongshi_layout:
				// Writes the same airport fields as the fixed city branch and the server lookup,
				// using the picker's bundle keys.
				new CityPick(app.getmSpUtil().getCityCode()).showAirportByCity(this, new DialogUtil.OnClickButtonListener() {
					@Override
					public void ok(Bundle bundle) {
						pickUp.setAirporoID(bundle.getString("airportid"));
						pickUp.setAirporoName(bundle.getString("town"));
						pickUp.setStartDetail(bundle.getString("town"));
						pickUp.setDepartureCityID(bundle.getString("townCode"));
						pickUp.setDepartureCityName(bundle.getString("city"));
						pickUp.setMapposition(bundle.getString("airportposition"));
						ys_tv.setText(pickUp.getAirporoName());
					}
					@Override
					public void cancel() {
					}
				});
				break;
			case R.id.seleccar_layout:
				
				// Car selection is keyed by the stored city code, not by the bean's departure city
				// ID.
				Intent intent_zuofu=new Intent(getApplicationContext(), SelectCarActivity.class);
				intent_zuofu.putExtra("caruseway", pickUp.getCaruseway());
				intent_zuofu.putExtra("townID", app.getmSpUtil().getCityCode());
				startActivityForResult(intent_zuofu,444);
				break;
			
			case R.id.tv_fee_relus:
				Intent intent_re = new Intent(this, FeeRelusActivity.class);
				startActivity(intent_re);
				break;
			}
			
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_CANCELED is 0, so a cancelled picker leaves the bean unchanged; any other result
		// code is processed.
		if (resultCode != 0) {
			switch (requestCode) {
			case 444:
				if(data!=null){
					String carname = data.getStringExtra("carname");
					int rentcarid = data.getIntExtra("rentcarid", 0);
					String orderMoney = data.getStringExtra("orderMoney");
					String orderInfo = data.getStringExtra("orderInfo");
					String startPrice = data.getStringExtra("startPrice");
					// A missing passenger count falls back to 4.
					int passenger_num = data.getIntExtra("passenger_num", 4);
					
					
					pickUp.setRentcarID(rentcarid+"");
					pickUp.setRentcarName(carname);
					pickUp.setOrderMoney(orderMoney);
					pickUp.setOrderInfo(orderInfo);
					pickUp.setMaxpassangerNum(passenger_num);
					// The car label shows the start price, not the car name.
					xzcx_tv.setText(startPrice);
				}
				break;
				
				
			case 110:// 乘车人
				if (data != null) {
					rname = data.getStringExtra("rname");
					tel = data.getStringExtra("tel");
					
					pickUp.setPassangerName(rname);
					pickUp.setPassangerTel(tel);
					ccr_tv.setText(rname + "(" + tel + ")");
					
					String SMSReceiver = data.getStringExtra("SMSReceiver");
					pickUp.setSMSReceiver(SMSReceiver);
				}

				break;
			// Updates the passenger in both the bean and the label, but the address is written
			// only to the drop-off label.
			case 111:// 乘车人
				if (data != null) {
					rname = data.getStringExtra("rname");
					tel = data.getStringExtra("tel");
					
					pickUp.setPassangerName(rname);
					pickUp.setPassangerTel(tel);
					ccr_tv.setText(rname + "(" + tel + ")");
					
					xcdz_tv.setText(data.getStringExtra("address"));
				}

				break;
			case 8888:// 上车航班
				if(data!=null){
					String arr_time=data.getStringExtra("arr_time");
					String flight_number=data.getStringExtra("flight_number");
					
					pickUp.setFlightNo(flight_number);
					// The flight's arrival time replaces the departure time in both the bean and
					// the label, so it goes through the same timeout check at submit.
					pickUp.setDepartureTime(arr_time);
					
					scdz_tv.setText(flight_number);
					scsj_tv.setText(arr_time);
				}
				
				break;
			case 220://下车地址
				if (data != null) {
					String address = data.getStringExtra("address");
					double latitude = data.getDoubleExtra("latitude", 0);
					double longitude = data.getDoubleExtra("longitude", 0);
					String type = data.getStringExtra("type");
					String city = data.getStringExtra("city");
					String townCode = data.getStringExtra("townCode");
					
					// Coordinates are stored longitude first; for example, longitude 114.5 and
					// latitude 38.0 become "114.5,38.0", the same order the airport lookup uses.
					if (type.equals("upaddress")) {
						scdz_tv.setText(address);
						pickUp.setStartDetail(address);
						pickUp.setDepartureCityName(city);
						pickUp.setDepartureCityID(townCode);
						pickUp.setMapposition(longitude + "," + latitude);
					}else if (type.equals("downaddress")) {
						xcdz_tv.setText(address);
						pickUp.setArriveAdress(address);
						pickUp.setTargetCityName(city);
						pickUp.setTargetCityID(townCode);
						pickUp.setEndposition(longitude + "," + latitude);
					}
					L.d(address+"___"+latitude+"___"+longitude);
				}

				break;
			}
		}
	}
	
	
	
	/**
	 * Used only for the quick-order save. On failure, status 0 means no HTTP response arrived, so
	 * it shows the network message; any other status shows the server message. On success,
	 * resultcode 0 shows the saved toast and any other value shows the failure toast. If
	 * resultcode is missing, JSONException is caught and printed, and no toast appears.
	 */
	void getDataByHttp(String mURL,RequestParams mParams){
    	HttpUtil.get(mURL,mParams, new JsonHttpResponseHandler() {
    		@Override
    		public void onFailure(int statusCode,Header[] headers,String responseBody,Throwable e) {
    			super.onFailure(statusCode, headers, responseBody, e);
    			if(mDialog!=null)mDialog.dismiss();
    			if(statusCode==0){
    				T.showLong(getApplicationContext(), R.string.http_failure);
				}else{
					T.showLong(getApplicationContext(), R.string.server_failure);
				}
				
    		}
			@Override
			public void onSuccess(JSONObject json) {
				L.i("json","" + json.toString());
				if(mDialog!=null)mDialog.dismiss();
				try {
					int resultcode = json.getInt("resultcode");
					if (resultcode != 0) {
						
						Toast.makeText(JieJiActivity.this, "快捷订车保存失败", Toast.LENGTH_SHORT).show();
						
						
					}else{
						Toast.makeText(JieJiActivity.this, "快捷订车保存成功", Toast.LENGTH_SHORT).show();
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}       			
    	});
    }
	
	
	/**
	 * Reads the nested Data array down to its first province, first city and first town, checking
	 * that each level is non-empty. If any level is empty, the bean keeps its empty airport
	 * fields. Failures only dismiss the dialog.
	 */
	void getAirportByCity(){
		String mURL = URLManage.GetAirportListByTown();
		RequestParams params = new RequestParams();
		params.put("cityid", app.getmSpUtil().getCityCode());
		HttpUtil.get(mURL, params, new JsonHttpResponseHandler() {
			
			@Override
			public void onFailure(Throwable arg0) {
				if(mDialog!=null) mDialog.dismiss();
			}
			
			@Override
			public void onSuccess(JSONObject json) {
				L.i("json", json.toString());
				if(mDialog!=null) mDialog.dismiss();
				
				try {
					// optInt returns 0 when the key is absent or not a number, so a response
					// without resultcode is treated as success.
					int resultcode = json.optInt("resultcode");
					
					if(resultcode==0){
						// The inner catch lets the price lookup below still run when parsing fails
						// partway through.
						try{
							JSONArray proJsonArr = json.getJSONArray("Data");
							if(proJsonArr.length()>=1){
								JSONArray cityJsonArr = proJsonArr.getJSONObject(0).getJSONArray("citylist");
								if(cityJsonArr.length()>=1){
									JSONObject cityJsonObj = cityJsonArr.getJSONObject(0);
									JSONArray townJsonArr = cityJsonObj.getJSONArray("townlist");
									if(townJsonArr.length()>=1){
										JSONObject townJsonObj = townJsonArr.getJSONObject(0);
										pickUp.setStartDetail(townJsonObj.optString("airportname"));
										pickUp.setDepartureCityName(cityJsonObj.optString("cityname", ""));
										pickUp.setDepartureCityID(townJsonObj.optString("townid"));
										
										pickUp.setAirporoName(townJsonObj.optString("airportname"));
										pickUp.setAirporoID(townJsonObj.optString("id"));
										pickUp.setMapposition(townJsonObj.optString("lng")+","+townJsonObj.optString("lat"));
										ys_tv.setText(pickUp.getAirporoName());
									}
								}
							}
						}catch(Exception e){
							e.printStackTrace();
						}
						
						// Runs on every zero resultcode, even when no town was found, and then
						// uses whatever departure city ID the bean holds.
						LowestPriceCarUtil.getLowestPriceCarHttp(pickUp.getCaruseway(), pickUp.getDepartureCityID(), JieJiActivity.this, mDialog, xzcx_tv,pickUp);

					}
				} catch ( Exception e) {
					L.e(e.toString());
				}
			}
		});
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Setting the field to null lets HTTP callbacks that arrive after destruction skip their
		// dismiss through the null checks.
		if(mDialog!=null) mDialog.dismiss();
		mDialog = null;
	}
}
