/*
 * Collects an on-demand ride booking into one PickUpBean, covering passenger, pickup time, pickup
 * and drop-off address, hours of use and car model. Values are first filled from stored
 * preferences and the cached or live location, then replaced by results from child screens in
 * onActivityResult. Pickup, drop-off, passenger and next actions send a logged-out user to login
 * first. The next button checks the required fields, then either hands the bean straight to
 * SubOrderActivity or, with the quick-order box ticked, saves a quick order over HTTP and hands it
 * over only when the server answers resultcode 0.
 */
package cn.zenbebex.android.activity.zuche;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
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
import cn.zenbebex.android.util.DialogUtil.OnClickButtonListener;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.LocationUtil;
import cn.zenbebex.android.util.LowestPriceCarUtil;
import cn.zenbebex.android.util.MUtil;
import cn.zenbebex.android.util.T;
import cn.zenbebex.android.view.TitleView;
import cn.zenbebex.android.view.TitleView.OnLeftButtonClickListener;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Calendar;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class OnCallActivity extends Activity implements OnClickListener{
	private MApplication app;
	private LinearLayout chengcheren_layout,uptime_layout,yongshi_layout,
	upaddress_layout,downaddress_layout,seleccar_layout,quick_layout;
	private TextView ccr_tv,scsj_tv,scdz_tv,xcdz_tv,ys_tv,xzcx_tv,bz_tv;
	/**
	 * Set only when the location service is bound in findView; onDestroy unbinds it only when
	 * non-null.
	 */
	private ServiceConnection conn;
	private PickUpBean pickUp;
	private CheckBox quick_cb;
	private Button nextBt;
	private EditText quick_name_et;
	private Dialog mDialog;
	/**
	 * Rebuilt on every quick-order submit, so no values carry over from an earlier attempt.
	 */
	RequestParams params;
	/**
	 * Shared by the passenger display, the extras sent to ChangePassengerActivity and the bean;
	 * refreshed from preferences, from request 110 results and in onResume.
	 */
	String rname,tel;
	private TextView tv_fee_relus;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_on_call);
		app=MApplication.getInstance();
		mDialog = DialogUtil.getLoadingDialog(this);
		//设置用车方式
		pickUp=new PickUpBean();
		// The same use-way value 7 is also sent literally with the pickup-address request.
		pickUp.setCaruseway(7);
		// Must run before the lowest-price call because it sets the bean's departure city ID and
		// binds xzcx_tv, both of which that call receives.
		findView();
		//开始最低车价指数
		LowestPriceCarUtil.getLowestPriceCarHttp(pickUp.getCaruseway(),pickUp.getDepartureCityID(), this,mDialog,xzcx_tv,pickUp);
	}
	void findView(){
		TitleView mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle(R.string.oncall);
		mTitle.setLeftButton("", new OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				finish();
			}
		});
		tv_fee_relus=(TextView) findViewById(R.id.tv_fee_relus);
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
		// When logged out, rname and tel stay null and the passenger line stays empty until
		// onResume finds a login.
		if(app.getmSpUtil().getLogin()){
			rname=app.getmSpUtil().getRealname();
			tel=app.getmSpUtil().getTel();
			ccr_tv.setText(rname+"("+tel+")");
		}
		// Reuse the cached position only if one was stored (time not 0) and it is under 5 minutes
		// old. Otherwise bind the location service; conn is kept so
		// onDestroy can unbind it.
		if(app.getmSpUtil().getLastGeoPointTime()!=0&&(new Date().getTime()-app.getmSpUtil().getLastGeoPointTime())<Conf.LOCATIONTIMEINTERVAL){
			scdz_tv.setText(app.getmSpUtil().getAddress());
			pickUp.setMapposition(app.getmSpUtil().getLastLongitude()+","+app.getmSpUtil().getLastLatitude());
			pickUp.setStartDetail(app.getmSpUtil().getAddress());
		}else{
			conn=LocationUtil.getLoction(this, scdz_tv, pickUp);
		}
		ys_tv.setText(pickUp.getUseHour()+"小时");
		pickUp.setPassangerName(rname);
		pickUp.setPassangerTel(tel);
		pickUp.setDepartureCityName(app.getmSpUtil().getCity());
		pickUp.setDepartureCityID(app.getmSpUtil().getCityCode());
		Calendar mCalendar=Calendar.getInstance();
		int minute=mCalendar.get(Calendar.MINUTE);
		mCalendar.add(Calendar.MINUTE,(5-minute%5)+70 );
		// The shown and stored departure time come from the same string, so the next-button time
		// check passes unless MUtil.getOnCallTime returns empty.
		String dateStr=MUtil.getOnCallTime();
		scsj_tv.setText(dateStr);
		pickUp.setDepartureTime(dateStr);
		chengcheren_layout=(LinearLayout) findViewById(R.id.chengcheren_layout);
		uptime_layout=(LinearLayout) findViewById(R.id.uptime_layout);
		yongshi_layout=(LinearLayout) findViewById(R.id.yongshi_layout);
		upaddress_layout=(LinearLayout) findViewById(R.id.upaddress_layout);
		downaddress_layout=(LinearLayout) findViewById(R.id.downaddress_layout);
		seleccar_layout=(LinearLayout) findViewById(R.id.seleccar_layout);
		uptime_layout.setOnClickListener(this);
		chengcheren_layout.setOnClickListener(this);
		yongshi_layout.setOnClickListener(this);
		upaddress_layout.setOnClickListener(this);
		downaddress_layout.setOnClickListener(this);
		seleccar_layout.setOnClickListener(this);
		quick_cb = (CheckBox)findViewById(R.id.quick_cb);
		quick_layout =(LinearLayout)findViewById(R.id.quick_layout);
		quick_name_et = (EditText) findViewById(R.id.quick_name_et);
		// Only shows or hides the name field; whether a quick order is saved is read from the
		// checkbox again when next is pressed.
		quick_cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					quick_layout.setVisibility(View.VISIBLE);
				}else {
					quick_layout.setVisibility(View.GONE);
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		// Only these four targets require login; time, hours of use, car model and fee rules still
		// work for a logged-out user.
		if(!app.getmSpUtil().getLogin()&&(v.getId()==R.id.next_bt||v.getId()==R.id.chengcheren_layout||v.getId()==R.id.upaddress_layout||v.getId()==R.id.downaddress_layout)){
			Intent intent =new Intent(getApplicationContext(), LoginAcActivity.class);
			startActivity(intent);
		}else{
		switch (v.getId()) {
		case R.id.chengcheren_layout:
			Intent intent =new Intent(getApplicationContext(), ChangePassengerActivity.class);
			intent.putExtra("rname",rname);
			intent.putExtra("tel",tel);
			// Request codes 110, 220 and 444 are the ones onActivityResult handles for this
			// screen.
			startActivityForResult(intent, 110);
			break;
		case R.id.uptime_layout:
			// The pickup time is fixed for this use way, so tapping it only shows a message.
			T.showShort(getApplicationContext(), "随叫随到用车方式不能更改预约时间");
			break;
		case R.id.upaddress_layout:
			 intent =new Intent(getApplicationContext(), SelectAddressActivity.class);
			 intent.putExtra("type", "upaddress");
			 intent.putExtra("cityName", app.getmSpUtil().getCity());
			 intent.putExtra("townCode", app.getmSpUtil().getCityCode());
			 intent.putExtra("carUseWay", 7);
			// Pickup and drop-off share request code 220; the "type" extra returned by the picker
			// tells onActivityResult which side to fill. Only the pickup request carries
			// carUseWay.
			startActivityForResult(intent, 220);
			break;
		case R.id.downaddress_layout:
			 intent =new Intent(getApplicationContext(), SelectAddressActivity.class);
			 intent.putExtra("type", "downaddress");
			 intent.putExtra("cityName", app.getmSpUtil().getCity());
			 intent.putExtra("townCode", app.getmSpUtil().getCityCode());
			startActivityForResult(intent, 220);
			break;
		case R.id.yongshi_layout:
			Dialog useTimeDialog=DialogUtil.getUseTimePick(this, new OnClickButtonListener() {
				
				@Override
				public void ok(Bundle bundle) {
					// The picker's chosen value is stored as a string and shown with the hours
					// suffix, so 3 becomes "3" in the bean and "3小时" on screen.
					int value=bundle.getInt("value");
					pickUp.setUseHour(value+"");
					ys_tv.setText(value+"小时");
				}
				
				@Override
				public void cancel() {
					
				}
			});
			useTimeDialog.show();
			break;
		case R.id.seleccar_layout:
			 intent =new Intent(getApplicationContext(), SelectCarActivity.class);
			 intent.putExtra("caruseway", pickUp.getCaruseway());
			 intent.putExtra("townID", app.getmSpUtil().getCityCode());
			startActivityForResult(intent, 444);
			break;
		case R.id.tv_fee_relus:
			intent = new Intent(this, FeeRelusActivity.class);
			startActivity(intent);
			break;
		case R.id.next_bt:
			// Checks run in the order time, pickup address, drop-off address, car model; the first
			// empty one shows a toast and stops the submit.
			if(TextUtils.isEmpty(pickUp.getDepartureTime())){
				T.showShort(getApplicationContext(), "请选择上车时间");
				return;
			}
			if(TextUtils.isEmpty(pickUp.getStartDetail())){
				T.showShort(getApplicationContext(), "请填写上车地址");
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
			// In quick mode a name is required and the request is sent before moving on;
			// navigation then happens in onSuccess instead of here.
			if (quick_cb.isChecked()) {
				if(quick_name_et.getText().toString().trim().length()==0){
					T.showShort(getApplicationContext(), "请输入快捷订车名称");
					return;
				}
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
				params.put("startAddressDetail",pickUp.getStartDetail());
				params.put("mapPoint", pickUp.getMapposition());
				params.put("verifyCode", app.getmSpUtil().getkey());

				// The loading dialog is dismissed in both onSuccess and onFailure.
				mDialog.show();
				getDataByHttp(URLManage.AddQuickOrderCarT(), params);
			}else {	
				// Remarks are copied into the bean only at hand-over, so edits made up to this
				// point are kept.
				pickUp.setRemarks(bz_tv.getText().toString());
				intent=new Intent(getApplicationContext(), SubOrderActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("pickUp", pickUp);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}

			
		// The next_bt case has no break and falls into default, which only breaks.
		default:
			break;
		}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than cancel is handled, and each branch also requires non-null data.
		if(resultCode!=RESULT_CANCELED){
			switch (requestCode) {
			case 110://用车人
				if(data!=null){
					 rname=data.getStringExtra("rname");
					 tel=data.getStringExtra("tel");
					 pickUp.setPassangerName(rname);
					 pickUp.setPassangerTel(tel);
					 ccr_tv.setText(rname+"("+tel+")");
					 String SMSReceiver=data.getStringExtra("SMSReceiver");
					 pickUp.setSMSReceiver(SMSReceiver);
				}
				break;
			case 111://行程地址
				if(data!=null){
					 rname=data.getStringExtra("rname");
					 tel=data.getStringExtra("tel");
					 pickUp.setPassangerName(rname);
					 pickUp.setPassangerTel(tel);
					 ccr_tv.setText(rname+"("+tel+")");
					 String address=data.getStringExtra("address");
					 xcdz_tv.setText(address);
				}
				break;
			case 220://地址选择
				if(data!=null){
					String address=data.getStringExtra("address");
					// A missing coordinate reads as 0.
					double latitude=data.getDoubleExtra("latitude", 0);
					double longitude=data.getDoubleExtra("longitude", 0);
					String type=data.getStringExtra("type");
					String city=data.getStringExtra("city");
					String townCode=data.getStringExtra("townCode");
					if(type.equals("upaddress")){
						scdz_tv.setText(address);
						pickUp.setStartDetail(address);
						pickUp.setDepartureCityName(city);
						pickUp.setDepartureCityID(townCode);
						// Stored as "longitude,latitude", the same order as the cached position,
						// so longitude 116.4 and latitude 39.9 give "116.4,39.9".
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
			case 444://车型选择
				if(data!=null){
					String carname=data.getStringExtra("carname");
					// Stored as a string because the next-button check runs TextUtils.isEmpty on
					// the rent car ID; a missing extra reads as 0.
					int rentcarid=data.getIntExtra("rentcarid", 0);
					String orderMoney=data.getStringExtra("orderMoney");
					String orderInfo=data.getStringExtra("orderInfo");
					String startPrice=data.getStringExtra("startPrice");
					// Defaults to 4 passengers when the car screen returns no count.
					int passenger_num=data.getIntExtra("passenger_num", 4);
					pickUp.setRentcarID(rentcarid+"");
					pickUp.setRentcarName(carname);
					pickUp.setOrderMoney(orderMoney);
					pickUp.setOrderInfo(orderInfo);
					pickUp.setMaxpassangerNum(passenger_num);
					// The price line shows the chosen car's start price, replacing the
					// lowest-price text loaded at startup.
					xzcx_tv.setText(startPrice);
				}
				break;
			default:
				break;
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(app.getmSpUtil().getLogin()){
			// Fills the passenger only while its line is empty, so a return from login populates
			// it without overwriting a passenger picked through request 110.
			if(ccr_tv.getText().length()==0){
				rname=app.getmSpUtil().getRealname();
				tel=app.getmSpUtil().getTel();
				ccr_tv.setText(rname+"("+tel+")");
				pickUp.setPassangerName(rname);
				pickUp.setPassangerTel(tel);
			}
		}

	}
	void getDataByHttp(String urlString,RequestParams params){
		HttpUtil.get(urlString,params, new JsonHttpResponseHandler(){

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				if(mDialog!=null)
					mDialog.dismiss();
				// A status of 0 shows the http_failure message, and any other status shows
				// server_failure.
				if(statusCode==0){
					T.showLong(getApplicationContext(),R.string.http_failure);
				}else {
					T.showLong(getApplicationContext(), R.string.server_failure);
				}
			}
			@SuppressWarnings("deprecation")
			@Override
			public void onSuccess(JSONObject json) {
				L.i("json",json.toString()+"");
				if(mDialog!=null)
					mDialog.dismiss();
				try {
					int resultcode = json.getInt("resultcode");
					// Success continues exactly like the non-quick branch of next: remarks are
					// copied, the bean goes to SubOrderActivity and this screen finishes.
					if (resultcode == 0) {
						Toast.makeText(OnCallActivity.this, "快捷订车保存成功", Toast.LENGTH_SHORT).show();
						pickUp.setRemarks(bz_tv.getText().toString());
						Intent intent=new Intent(getApplicationContext(), SubOrderActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("pickUp", pickUp);
						intent.putExtras(bundle);
						startActivity(intent);
						finish();						
					}else{
						Toast.makeText(OnCallActivity.this, "快捷订车保存失败", Toast.LENGTH_SHORT).show();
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
		if(mDialog!=null&&mDialog.isShowing())
			mDialog.dismiss();
		// Nulling the dialog makes late HTTP callbacks, which check for null, skip dismissing it
		// after destruction.
		mDialog=null;
		if(conn!=null){
		unbindService(conn);
		}
	}
}
