/*
 * Books a ride on a hot line route between a departure city and a target city, both passed in the
 * launching Intent, with car use way 6. onCreate reads the extras and seeds a PickUpBean, then
 * findView binds the views and fills in the default passenger, pickup address and departure time.
 * onClick either sends the user to login or opens pickers and sub-screens for result, and
 * onActivityResult writes what they return into both the bean and the matching text view. The next
 * button checks the bean and passes it, serialized, to SubOrderActivity. The location
 * ServiceConnection and the loading dialog are released in onDestroy.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.activity.myinfo.FeeRelusActivity;
import cn.zenbebex.android.activity.myinfo.LoginAcActivity;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.bean.PickUpBean;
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

import java.util.Calendar;
import java.util.Date;

public class HotLine2Activity extends Activity implements View.OnClickListener {
	private static final String TAG = "HotLine2Activity";
	private Button nextBt;
	private MApplication app;
	private PickUpBean pickUp;
	private TextView ccr_tv, scsj_tv, scdz_tv, xcdz_tv, ys_tv, xzcx_tv,
			bz_tv;
	private LinearLayout chengcheren_layout, uptime_layout, yongshi_layout,
			upaddress_layout, downaddress_layout, seleccar_layout;
	private Dialog mDialog;
	private ServiceConnection conn;
	/**
	 * Route values read from the Intent in onCreate, plus rname and tel, which come from the
	 * stored login or from the passenger screen.
	 */
	String rname, tel, cityid, cityname, targetcity, targetid, targename,
			isoneway, hotlineid;
	private TextView tv_fee_relus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hot_line2);

		app = MApplication.getInstance();
		mDialog = DialogUtil.getLoadingDialog(this);
		// Reset so targetcity stays null when the extra is absent; the drop-off address screen
		// receives it as is.
		targetcity = null;

		Intent it = getIntent();
		if (it.hasExtra("targetcity"))
			targetcity = it.getStringExtra("targetcity");
		isoneway = it.getStringExtra("isoneway");
		hotlineid = it.getStringExtra("hotlineid");
		cityid = it.getStringExtra("cityid");
		targetid = it.getStringExtra("targetid");
		cityname = it.getStringExtra("cityname");
		targename = it.getStringExtra("targename");
		L.i(TAG, "cityid" + cityid + "cityname" + cityname);

		pickUp = new PickUpBean();
		// Use way 6 is also sent as carUseWay to SelectAddressActivity for both address types.
		pickUp.setCaruseway(6);
		// These departure values are replaced in findView by the stored city name and code, so
		// only the target city values set here survive until next_bt.
		pickUp.setDepartureCityID(cityid);
		pickUp.setDepartureCityName(cityname);
		pickUp.setTargetCityID(targetid);
		pickUp.setTargetCityName(targename);
		findView();

		// Runs after findView so that xzcx_tv is already bound and can show the price. The
		// departure city ID passed here is therefore the stored city code set in findView, not the
		// cityid extra.
		LowestPriceCarUtil.getHotLineLowestPrice(hotlineid, isoneway,
				pickUp.getDepartureCityID(), this, mDialog, xzcx_tv, pickUp);

	}

	/**
	 * Binds the views and fills the bean with defaults: passenger from the stored login, pickup
	 * address from a cached or fresh location, use hours and departure time. It also registers
	 * this activity as the click listener for every tappable row.
	 */
	void findView() {
		TitleView mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle(cityname + "-" + targename);
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				HotLine2Activity.this.finish();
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
		bz_tv = (TextView) findViewById(R.id.bz_tv);
		nextBt = (Button) findViewById(R.id.next_bt);
		nextBt.setOnClickListener(this);

		bz_tv.clearFocus();
		// When not logged in, rname and tel stay null and ccr_tv stays empty; onResume fills them
		// once the user has logged in.
		if (app.getmSpUtil().getLogin()) {
			rname = app.getmSpUtil().getRealname();
			tel = app.getmSpUtil().getTel();

			ccr_tv.setText(rname + "(" + tel + ")");
		}

		// The saved address and position are reused only when cityid is "130101" and the last fix
		// is under 5 minutes old. A stored time of 0 counts as no fix
		// and forces a new location request.
		if ("130101".equals(cityid) && app.getmSpUtil().getLastGeoPointTime() != 0
				&& (new Date().getTime() - app.getmSpUtil().getLastGeoPointTime() < Conf.LOCATIONTIMEINTERVAL)) {
			scdz_tv.setText(app.getmSpUtil().getAddress());
			pickUp.setStartDetail(app.getmSpUtil().getAddress());

			pickUp.setMapposition(app.getmSpUtil().getLastLongitude() + ","
					+ app.getmSpUtil().getLastLatitude());
		} else {// 其他城市或定位信息过时，重新定位
			// LocationUtil gets scdz_tv and pickUp so it can fill in the address itself. The
			// returned connection is kept so onDestroy can unbind it.
			conn = LocationUtil.getLoction(this, scdz_tv, pickUp);
		}

		// Shows the bean's default use hours. The row is hidden further down, so this value cannot
		// be changed here.
		ys_tv.setText(pickUp.getUseHour() + "小时");
		pickUp.setDepartureCityName(app.getmSpUtil().getCity());
		pickUp.setDepartureCityID(app.getmSpUtil().getCityCode());
		pickUp.setPassangerName(rname);
		pickUp.setPassangerTel(tel);

		Calendar mCalendar = Calendar.getInstance();
		int minute = mCalendar.get(Calendar.MINUTE);
		mCalendar.add(Calendar.MINUTE, 5 - minute % 5 + 70);

		// The same string goes into the view and the bean. The time picker later parses the view
		// text as "yyyy-MM-dd HH:mm", so this default must use that format.
		String dateStr = MUtil.getDefTimeByCity(app.getmSpUtil().getCityType());

		scsj_tv.setText(dateStr);
		pickUp.setDepartureTime(dateStr);

		chengcheren_layout = (LinearLayout) findViewById(R.id.chengcheren_layout);
		uptime_layout = (LinearLayout) findViewById(R.id.uptime_layout);
		yongshi_layout = (LinearLayout) findViewById(R.id.yongshi_layout);
		upaddress_layout = (LinearLayout) findViewById(R.id.upaddress_layout);
		downaddress_layout = (LinearLayout) findViewById(R.id.downaddress_layout);
		seleccar_layout = (LinearLayout) findViewById(R.id.seleccar_layout);
		// Hidden, so its click listener below cannot be reached by a tap.
		yongshi_layout.setVisibility(View.GONE);
		uptime_layout.setOnClickListener(this);
		chengcheren_layout.setOnClickListener(this);
		yongshi_layout.setOnClickListener(this);
		upaddress_layout.setOnClickListener(this);
		downaddress_layout.setOnClickListener(this);
		seleccar_layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// Only these four targets require login. The time, use-hours, car type and fee rules rows
		// work without it. Login is started without a result; onResume picks up the passenger
		// afterwards.
		if (!app.getmSpUtil().getLogin()
				&& (v.getId() == R.id.next_bt
						|| v.getId() == R.id.chengcheren_layout
						|| v.getId() == R.id.upaddress_layout || v.getId() == R.id.downaddress_layout)) {
			Intent intent = new Intent(getApplicationContext(),
					LoginAcActivity.class);
			startActivity(intent);
		} else
			switch (v.getId()) {
			// Request code 110 is matched in onActivityResult, which stores the chosen passenger
			// and SMS receiver.
			case R.id.chengcheren_layout:
				Intent intent = new Intent(getApplicationContext(),
						ChangePassengerActivity.class);
				intent.putExtra("rname", rname);
				intent.putExtra("tel", tel);
				startActivityForResult(intent, 110);
				break;
			case R.id.uptime_layout:
				// The picker starts from the time currently shown, with a minimum delay taken from
				// the city type; OK writes the picked time to both the bean and the view.
				Date date = TimeUtil.getTimeFromString(scsj_tv.getText()
						.toString(), "yyyy-MM-dd HH:mm"); // 解析当前显示的上车时间
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				new TimePick().showTimePick(HotLine2Activity.this, calendar,
						MUtil.getDelayMinute(app.getmSpUtil().getCityType()),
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
			// Both address screens share request code 220; the "type" extra they return tells
			// onActivityResult which field to fill.
			case R.id.upaddress_layout:
				intent = new Intent(getApplicationContext(),
						SelectAddressActivity.class);
				intent.putExtra("type", "upaddress");
				intent.putExtra("cityName", cityname);
				// The pickup search uses the stored city code, while the drop-off search below
				// uses targetid.
				intent.putExtra("townCode", app.getmSpUtil().getCityCode());
				intent.putExtra("carUseWay", 6);

				startActivityForResult(intent, 220);
				break;
			case R.id.downaddress_layout:
				intent = new Intent(getApplicationContext(),
						SelectAddressActivity.class);
				L.i(TAG, "targetcity is " + targetcity);
				intent.putExtra("type", "downaddress");
				intent.putExtra("cityName", targename);
				intent.putExtra("targetcity", targetcity);
				intent.putExtra("townCode", targetid);
				intent.putExtra("carUseWay", 6);
				intent.putExtra("targetid", targetid);
				startActivityForResult(intent, 220);
				break;
			case R.id.yongshi_layout:
				DialogUtil.getUseTimePick(HotLine2Activity.this,
						new DialogUtil.OnClickButtonListener() {

							@Override
							public void ok(Bundle bundle) {
								int value = bundle.getInt("value");
								pickUp.setUseHour(value + "");
								ys_tv.setText(value + "小时");
							}

							@Override
							public void cancel() {

							}
						}).show();
				break;
			// Request code 444; the result carries the car ID, name, price texts and passenger
			// limit.
			case R.id.seleccar_layout:

				intent = new Intent(getApplicationContext(),
						SelectCarHotActivity.class);
				intent.putExtra("caruseway", pickUp.getCaruseway());
				intent.putExtra("townID", app.getmSpUtil().getCityCode());
				intent.putExtra("hotlineid", hotlineid);
				intent.putExtra("isOneWay", isoneway);
				startActivityForResult(intent, 444);

				break;
			case R.id.tv_fee_relus:

				intent = new Intent(this,
						FeeRelusActivity.class);

				startActivity(intent);
				break;
			// Checks run in order (time, pickup, drop-off, car type). The first empty one shows a
			// toast and stops the submit.
			case R.id.next_bt:
				if (TextUtils.isEmpty(pickUp.getDepartureTime())) {
					T.showShort(getApplicationContext(), "请选择上车时间");
				} else if (TextUtils.isEmpty(pickUp.getStartDetail())) {
					T.showShort(getApplicationContext(), "请填写上车地址");
				} else if (TextUtils.isEmpty(pickUp.getArriveAdress())) {
					T.showShort(getApplicationContext(), "请填写下车地址");
				} else if (TextUtils.isEmpty(pickUp.getRentcarID())) {
					T.showShort(getApplicationContext(), "请选择车型");
				} else {
					pickUp.setRemarks(bz_tv.getText().toString());
					// The target city ID field of the bean carries the hot line ID to
					// SubOrderActivity, replacing the targetid set in onCreate.
					pickUp.setTargetCityID(hotlineid);
					intent = new Intent(getApplicationContext(),
							SubOrderActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("pickUp", pickUp);
					intent.putExtras(mBundle);
					startActivity(intent);
					// Finishing removes this screen from the back stack, so backing out of the
					// order screen does not come back here.
					finish();
				}

				break;
			}
	}

	/**
	 * A result code of 0 (RESULT_CANCELED) or null data leaves everything unchanged; any other
	 * code applies the returned extras.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent inv) {
		super.onActivityResult(requestCode, resultCode, inv);
		switch (requestCode) {
		case 110:// 修改乘车人
			if (resultCode != 0) {
				if (inv != null) {
					rname = inv.getStringExtra("rname");
					tel = inv.getStringExtra("tel");
					pickUp.setPassangerName(rname);
					pickUp.setPassangerTel(tel);
					ccr_tv.setText(rname + "(" + tel + ")");
					String SMSReceiver = inv.getStringExtra("SMSReceiver");
					pickUp.setSMSReceiver(SMSReceiver);
				}

			}
			break;
		case 111:
			if (resultCode != 0) {
				if (inv != null) {
					rname = inv.getStringExtra("rname");
					tel = inv.getStringExtra("tel");
					pickUp.setPassangerName(rname);
					pickUp.setPassangerTel(tel);
					ccr_tv.setText(rname + "(" + tel + ")");

					String address = inv.getStringExtra("address");
					xcdz_tv.setText(address);
				}

			}
			break;
		case 220:
			if (resultCode != 0) {
				if (inv != null) {
					String address = inv.getStringExtra("address");
					// Missing coordinates default to 0. Positions are stored as
					// "longitude,latitude", for example "114.5,38.0".
					double latitude = inv.getDoubleExtra("latitude", 0);
					double longitude = inv.getDoubleExtra("longitude", 0);
					String type = inv.getStringExtra("type");
					String city = inv.getStringExtra("city");
					if (type.equals("upaddress")) {
						scdz_tv.setText(address);
						pickUp.setStartDetail(address);
						pickUp.setDepartureCityName(city);
						pickUp.setMapposition(longitude + "," + latitude);
					} else if (type.equals("downaddress")) {
						xcdz_tv.setText(address);
						pickUp.setArriveAdress(address);
						pickUp.setTargetCityName(city);
						pickUp.setEndposition(longitude + "," + latitude);
					}
					L.d(address + "___" + latitude + "___" + longitude);

				}

			}
			break;
		case 444:// 选择车型
			if (resultCode != 0) {
				if (inv != null) {
					String carname = inv.getStringExtra("carname");
					// A missing ID defaults to 0, which becomes the non-empty string "0" and so
					// passes the car type check on submit. A missing passenger_num defaults to 4.
					int rentcarid = inv.getIntExtra("rentcarid", 0);
					String orderMoney = inv.getStringExtra("orderMoney");
					String orderInfo = inv.getStringExtra("orderInfo");
					String startPrice = inv.getStringExtra("startPrice");

					int passenger_num = inv.getIntExtra("passenger_num", 4);

					pickUp.setRentcarID("" + rentcarid);
					pickUp.setRentcarName(carname);
					pickUp.setOrderMoney(orderMoney);
					pickUp.setOrderInfo(orderInfo);
					pickUp.setMaxpassangerNum(passenger_num);
					xzcx_tv.setText(startPrice);
				}
				break;
			}
		}
	}

	/**
	 * Fills the passenger only when the label is still empty, for example after returning from
	 * login. A passenger already chosen through request 110 is not overwritten.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (app.getmSpUtil().getLogin()) {
			if (ccr_tv.getText().length() == 0) {
				rname = app.getmSpUtil().getRealname();
				tel = app.getmSpUtil().getTel();

				ccr_tv.setText(rname + "(" + tel + ")");
				pickUp.setPassangerName(rname);
				pickUp.setPassangerTel(tel);
			}

		}
	}

	/**
	 * The loading dialog is dismissed so it does not outlive the window. The location connection
	 * exists only when findView asked for a fresh fix, so it is unbound only when set.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
		if (null != conn)
			unbindService(conn);
	}
}
