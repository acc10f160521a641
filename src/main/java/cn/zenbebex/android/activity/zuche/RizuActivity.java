/*
 * Builds a car order on one screen by filling a PickUpBean step by step, then hands it to
 * SubOrderActivity. The bean takes values from stored login and location data, from child screens
 * started for a result, and from a time picker. onCreate and findView set the defaults: use way 4,
 * 8 hours, a city-based departure time, and a cached or freshly located pick-up address. onClick
 * guards login and opens each row's picker, and onActivityResult copies the returned extras into
 * both the labels and the bean. On submit the bean is validated in a fixed order, and a ticked
 * quick checkbox also sends a quick-order template through getDataByHttp.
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

public class RizuActivity extends Activity implements View.OnClickListener{
	private TextView ccr_tv, scsj_tv,scdz_tv,xcdz_tv,ys_tv,xzcx_tv,bz_tv;
	private TextView tv_fee_relus;
	private LinearLayout chengcheren_layout,uptime_layout,yongshi_layout,upaddress_layout,downaddress_layout,seleccar_layout;
	private Button nextBt;
	/**
	 * Set only when findView has to ask LocationUtil for a fresh fix; onDestroy unbinds it when
	 * non-null.
	 */
	private ServiceConnection conn;
	/**
	 * Order being built; every picker result writes into it, and next_bt reads it for validation
	 * before passing it on serialized.
	 */
	private PickUpBean pickUp;
	private Dialog mDialog;
	private CheckBox quick_cb;
	private LinearLayout quick_layout;
	private EditText quick_name_et;
	private MApplication app;
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		//  判断是否登陆
		if(app.getmSpUtil().getLogin() && ccr_tv.getText().length() == 0){
			rname = app.getmSpUtil().getRealname();
			tel = app.getmSpUtil().getTel();
			ccr_tv.setText(rname+"("+tel+")");
			pickUp.setPassangerName(rname);
			pickUp.setPassangerTel(tel);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rizu);
		app = MApplication.getInstance();
		mDialog = DialogUtil.getLoadingDialog(this);
		pickUp = new PickUpBean();
		// Use way and hours are set before findView, which prints getUseHour into ys_tv; the same
		// use way is later sent to SelectCarActivity and in the quick-order request.
		pickUp.setCaruseway(4);
		pickUp.setUseHour("8");
		findView();
		// Runs after findView because it needs xzcx_tv and the departure city ID that findView
		// copies from preferences.
		LowestPriceCarUtil.getLowestPriceCarHttp(pickUp.getCaruseway(), pickUp.getDepartureCityID(),RizuActivity.this, mDialog, xzcx_tv, pickUp);
	}
	void findView(){
		TitleView mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle(R.string.rizu);
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				finish();
				
			}
		});
		//费用说明
		tv_fee_relus = (TextView) findViewById(R.id.tv_fee_relus);
		tv_fee_relus.setOnClickListener(this);
		ccr_tv = (TextView) findViewById(R.id.ccr_tv);// 乘车人
		scsj_tv = (TextView) findViewById(R.id.scsj_tv);// 上车时间
		scdz_tv = (TextView) findViewById(R.id.scdz_tv);// 上车地址
		xcdz_tv = (TextView) findViewById(R.id.xcdz_tv);// 下车地址
		ys_tv = (TextView) findViewById(R.id.ys_tv);// 用时
		xzcx_tv = (TextView) findViewById(R.id.xzcx_tv);// 选择车型
		bz_tv = (TextView) findViewById(R.id.bz_tv);// 备注
		nextBt = (Button)findViewById(R.id.next_bt);
		nextBt.setOnClickListener(this);
		bz_tv.clearFocus();
		//  判断是否登陆
		if(app.getmSpUtil().getLogin()){
			rname = app.getmSpUtil().getRealname();
			tel = app.getmSpUtil().getTel();
			ccr_tv.setText(rname+"("+tel+")");
		}
		//获取当前定位信息
		if(app.getmSpUtil().getLastGeoPointTime()!= 0&&(new Date().getTime()-app.getmSpUtil().getLastGeoPointTime())<Conf.LOCATIONTIMEINTERVAL){
			scdz_tv.setText(app.getmSpUtil().getAddress());
			pickUp.setStartDetail(app.getmSpUtil().getAddress());
			// Position is stored as "longitude,latitude", the same order onActivityResult uses for
			// picker results.
			pickUp.setMapposition(app.getmSpUtil().getLastLongitude()+","+app.getmSpUtil().getLastLatitude());			
		}else{
			conn = LocationUtil.getLoction(this, scdz_tv, pickUp);
		}
		ys_tv.setText(pickUp.getUseHour()+"小时");
		//默认乘车人信息
		pickUp.setPassangerName(rname);
		pickUp.setPassangerTel(tel);
		//默认上车时间
		String dateStr = MUtil.getDefTimeByCity(app.getmSpUtil().getCityType());
		scsj_tv.setText(dateStr);
		pickUp.setDepartureTime(dateStr);
		pickUp.setDepartureCityName(app.getmSpUtil().getCity());
		pickUp.setDepartureCityID(app.getmSpUtil().getCityCode());
		chengcheren_layout = (LinearLayout)findViewById(R.id.chengcheren_layout);
		uptime_layout = (LinearLayout)findViewById(R.id.uptime_layout);
		yongshi_layout = (LinearLayout)findViewById(R.id.yongshi_layout);
		upaddress_layout = (LinearLayout)findViewById(R.id.upaddress_layout);
		downaddress_layout = (LinearLayout)findViewById(R.id.downaddress_layout);
		seleccar_layout = (LinearLayout)findViewById(R.id.seleccar_layout);
		uptime_layout.setOnClickListener(this);
		chengcheren_layout.setOnClickListener(this);
		yongshi_layout.setOnClickListener(this);
		upaddress_layout.setOnClickListener(this);
		downaddress_layout.setOnClickListener(this);
		seleccar_layout.setOnClickListener(this);
		
		//快捷订单 
		quick_cb = (CheckBox) findViewById(R.id.quick_cb);
		quick_layout = (LinearLayout) findViewById(R.id.quick_layout);
		quick_name_et = (EditText) findViewById(R.id.quick_name_et);
		// Only toggles the name row; next_bt reads the checked state itself when submitting.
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
		// Only submit, passenger and the two address rows require login; time, car model and fee
		// rules still open when logged out. A logged-out tap on a guarded row opens
		// LoginAcActivity and does nothing else.
		if((!app.getmSpUtil().getLogin())
				&&(v.getId()==R.id.next_bt
				||v.getId()==R.id.chengcheren_layout
				|| v.getId()==R.id.upaddress_layout
				|| v.getId()==R.id.downaddress_layout)){
			Intent intent = new Intent(getApplicationContext(),LoginAcActivity.class);
			startActivity(intent);
		}else{
			switch (v.getId()) {
			//乘车人
			case R.id.chengcheren_layout:
				Intent ccr_intent = new Intent(getApplicationContext(),ChangePassengerActivity.class);
				ccr_intent.putExtra("rname", rname);
				ccr_intent.putExtra("tel", tel);
				// Request codes: 110 passenger, 220 both addresses (told apart by the returned
				// type extra), 444 car model; onActivityResult dispatches on them.
				startActivityForResult(ccr_intent, 110);
				break;
			//上车时间
			case R.id.uptime_layout:
				Date date = TimeUtil.getTimeFromString(scsj_tv.getText().toString(), "yyyy-MM-dd HH:mm");
				Calendar mCalendar = Calendar.getInstance();
				mCalendar.setTime(date);
				// The picker starts from the time shown and gets the per-city delay minutes from
				// MUtil; only ok writes back, and it updates label and bean together so they stay
				// in step.
				new TimePick().showTimePick(this, mCalendar, MUtil.getDelayMinute(app.getmSpUtil().getCityType()), new DialogUtil.OnClickButtonListener() {
					
					@Override
					public void ok(Bundle b) {
						String datetime = b.getString("datetime");
						pickUp.setDepartureTime(datetime);
						scsj_tv.setText(datetime);
					}
					
					@Override
					public void cancel() {
						
					}
				});
				break;
			//上车地址
			case R.id.upaddress_layout:
				Intent upaddress_intent = new Intent(getApplicationContext(),SelectAddressActivity.class);
				upaddress_intent.putExtra("type", "upaddress");
				upaddress_intent.putExtra("cityName", app.getmSpUtil().getCity());
				upaddress_intent.putExtra("townCode", app.getmSpUtil().getCityCode());
				upaddress_intent.putExtra("carUseWay", 4);
				startActivityForResult(upaddress_intent, 220);
				break;
			//下车地址
			case R.id.downaddress_layout:
				Intent downaddress_intent = new Intent(getApplicationContext(),SelectAddressActivity.class);
				downaddress_intent.putExtra("type", "downaddress");
				downaddress_intent.putExtra("cityName", app.getmSpUtil().getCity());
				downaddress_intent.putExtra("townCode", app.getmSpUtil().getCityCode());
				startActivityForResult(downaddress_intent, 220);
				break;
			//选择车型
			case R.id.seleccar_layout:
				Intent intent = new Intent(getApplicationContext(),SelectCarActivity.class);
				intent.putExtra("caruseway", pickUp.getCaruseway());
				intent.putExtra("townID", app.getmSpUtil().getCityCode());     
				startActivityForResult(intent, 444);
				break;
			//乘车费用说明
			case R.id.tv_fee_relus:
				Intent feeIntent = new Intent(this,FeeRelusActivity.class);
				startActivity(feeIntent);
				break;
			//提交订单
			case R.id.next_bt:
				// Checks run in this order and stop at the first gap, so each tap shows at most
				// one toast.
				if(TextUtils.isEmpty(pickUp.getDepartureTime())){
					T.showShort(getApplicationContext(), "请选择上车时间");
				}else if(TextUtils.isEmpty(pickUp.getStartDetail())){
					T.showShort(getApplicationContext(), "请填写上车地址");
				}else if(TextUtils.isEmpty(pickUp.getArriveAdress())){
					T.showShort(getApplicationContext(), "请填写下车地址");
				}else if(TextUtils.isEmpty(pickUp.getRentcarID())){
					T.showShort(getApplicationContext(), "请选择车型");
				}else{
					pickUp.setRemarks(bz_tv.getText().toString());
					// The time is re-read from the label; findView and the picker always set label
					// and bean together, so both hold the same string.
					Date sdate = TimeUtil.getTimeFromString( scsj_tv.getText().toString(),"yyyy-MM-dd HH:mm");
					Calendar scalendar = Calendar.getInstance();
					scalendar.setTime(sdate);
					// A time that has become too early for the city while the screen was open is
					// rejected here, before any request or navigation.
					if (MUtil.isTimeout(scalendar, app.getmSpUtil().getCityType())){ 
						T.showShort(getApplicationContext(), "订单已超时,请重新选择时间");
					}else{
						
						//判断是否快捷订单，如果是就保存一份快捷订车
						if (quick_cb.isChecked()) {
							if (quick_name_et.getText().toString().trim().length()==0) {
								T.showShort(getApplicationContext(), "请输入快捷订车名称");
								// This break leaves the switch, so an unnamed quick order blocks
								// the navigation below as well as the save.
								break;
							}else{
								
								// Kept in the params field and passed to getDataByHttp;
								// startAddress and startAddressDetail both take getStartDetail.
								params = new RequestParams();
								params.put("targetCityID",pickUp.getTargetCityID());//目标区域ID
								params.put("carusewayID",pickUp.getCaruseway()+"");//用车类型
								params.put("arriveAddress",pickUp.getArriveAdress());//下车地址
								params.put("EndPosition",pickUp.getEndposition());//终点定位信息
								params.put("passengerName",pickUp.getPassangerName());//乘客姓名
								params.put("passengerPhone",pickUp.getPassangerTel());//乘客电话
								params.put("userid",app.getmSpUtil().getUserid());
								params.put("quickOrderName", quick_name_et.getText().toString());//快捷订单名称
								params.put("rentCarID",pickUp.getRentcarID());//车种ID
								params.put("departureCityID",pickUp.getDepartureCityID());//上车区域的ID
								params.put("startAddress",pickUp.getStartDetail());//上车地址
								params.put("startAddressDetail",pickUp.getStartDetail());//上车地址的详细地址
								params.put("mapPoint",pickUp.getMapposition());//地址的定位信息
								
								
								params.put("verifyCode",app.getmSpUtil().getkey());
								// The request is asynchronous; execution goes straight on to
								// SubOrderActivity without waiting for its callbacks.
								mDialog.show();
								getDataByHttp(URLManage.AddQuickOrderCarT(), params);
								
								
							}
							
						}
						
						Intent intent2 = new Intent(getApplicationContext(),SubOrderActivity.class);
						Bundle bundle = new Bundle();
						// The bean travels in the Bundle as a Serializable under the key pickUp.
						bundle.putSerializable("pickUp", pickUp);
				 		intent2.putExtras(bundle);
						startActivity(intent2);
						// Finishing removes this screen, so going back from SubOrderActivity does
						// not return to the form.
						finish();
					}
				}
				break;
			
			default:
				break;
			}
			}
	}
	@Override
	protected void onDestroy() {
		// Dismissing before destruction avoids leaking the dialog window; the field is then
		// cleared so late HTTP callbacks skip it.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
		// conn stays null when findView reused the cached location, so no unbind happens then.
		if (conn != null) {
			unbindService(conn);
		}
		super.onDestroy();
	}
	//  activity回调 返回乘车人信息跟上车地址/下车地址信息
	String rname, tel;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 0 is Activity.RESULT_CANCELED, so any other code, including RESULT_OK (-1), is
		// processed; a cancelled child leaves the form unchanged.
		if(resultCode != 0){
			switch (requestCode) {
			case 110://  乘车人
				if(data != null){
					rname =  data.getStringExtra("rname");
					tel=  data.getStringExtra("tel");
					pickUp.setPassangerName(rname);
					pickUp.setPassangerTel(tel);
					ccr_tv.setText(rname+"("+tel+")");
					String SMSReceiver = data.getStringExtra("SMSReceiver");
					// SMSReceiver comes only with result 110 and is stored as returned, even when
					// null.
					pickUp.setSMSReceiver(SMSReceiver);
				}
				break;
			case 111://  乘车人及下车地址
				if(data != null){
					rname =  data.getStringExtra("rname");
					tel=  data.getStringExtra("tel");
					pickUp.setPassangerName(rname);
					pickUp.setPassangerTel(tel);
					ccr_tv.setText(rname+"("+tel+")");
					xcdz_tv.setText(data.getStringExtra("address"));
				}
				break;
			case 220://  上下车地址
				if(data != null){
					String address =  data.getStringExtra("address");
					// Missing coordinates default to 0. Example: longitude 120.5 and latitude 30.2
					// end up stored as "120.5,30.2".
					double latitude =  data.getDoubleExtra("latitude",0);
					double longitude=  data.getDoubleExtra("longitude",0);
					String type = data.getStringExtra("type");
					String city = data.getStringExtra("city");
					String townCode = data.getStringExtra("townCode");
					// type echoes the extra sent in onClick, so the single request code 220 serves
					// both rows; pick-up also resets the departure city, while drop-off sets the
					// target city used by the quick-order request.
					if(type.equals("upaddress")){
						scdz_tv.setText(address);
						pickUp.setStartDetail(address);
						pickUp.setDepartureCityName(city);
						pickUp.setDepartureCityID(townCode);
						// 将经度,纬度存储
						pickUp.setMapposition(longitude+","+latitude);
					}else if(type.equals("downaddress")){
						xcdz_tv.setText(address);
						pickUp.setArriveAdress(address);
						pickUp.setTargetCityName(city);
						pickUp.setTargetCityID(townCode);
						pickUp.setEndposition(longitude+","+latitude);
					}
					
					L.d(address+"___"+latitude+"___"+longitude);
				}
				break;
			case 444://  选择车型
				if(data != null){
					String carname = data.getStringExtra("carname");
					// A missing id becomes 0 and is stored as "0"; startPrice replaces the text
					// LowestPriceCarUtil put in xzcx_tv at start.
					int rentcarid = data.getIntExtra("rentcarid",0);
					String orderMoney = data.getStringExtra("orderMoney");
					String orderInfo = data.getStringExtra("orderInfo");
					String startPrice = data.getStringExtra("startPrice");
					// Capacity defaults to 4 when the extra is absent.
					int  passenger_num= data.getIntExtra("passenger_num", 4);
					pickUp.setRentcarID(rentcarid+"");
					pickUp.setRentcarName(carname);
					pickUp.setOrderMoney(orderMoney);
					pickUp.setOrderInfo(orderInfo);
					pickUp.setMaxpassangerNum(passenger_num);
					xzcx_tv.setText(startPrice);
				}
				break;
			default:
				break;
			}
		}
	
		}
	//====================下面是添加快捷订车============================
	RequestParams params;
	/**
	 * Sends the request with HttpUtil.get and reports the outcome only by toast; both callbacks
	 * dismiss mDialog after a null check, since onDestroy clears it.
	 */
	void getDataByHttp(String urlString,RequestParams params){
		HttpUtil.get(urlString, params, new JsonHttpResponseHandler() {
				
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {
					super.onFailure(statusCode, headers, responseBody, e);
					if(mDialog != null)mDialog.dismiss();
					// Status 0 means no HTTP response arrived, so the network message is shown;
					// any other code is treated as a server error.
					if(statusCode==0){
						T.showLong(getApplicationContext(),R.string.http_failure);
					}else{
						T.showLong(getApplicationContext(),R.string.server_failure);
					}
				}
				@Override
				public void onSuccess(JSONObject json) {
					L.i("json", json.toString()+"");
					if(mDialog != null)mDialog.dismiss();
					try {
						int resultcode = json.getInt("resultcode");
						// resultcode 0 counts as success and any other value as failure; a body
						// without resultcode falls into the catch and shows no toast.
						if(resultcode==0){
							
							Toast.makeText(RizuActivity.this, "快捷订车保存成功", Toast.LENGTH_SHORT).show();
							
						}else{
							
							Toast.makeText(RizuActivity.this, "快捷订车保存失败", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
	}
}
