/*
 * Shows the current order on a Baidu map, with buttons leading to car info, evaluation,
 * reservation detail and chat screens. onCreate reads the order extras and sets up route search
 * and one-second location updates. It then parses the "spoint" and "epoint" extras on a worker
 * thread. With both points, a handler message starts a driving search whose result draws the
 * route. With only the start point, a single marker is drawn. Each time the screen starts, the
 * user's remark for the order is fetched, unless "caruseway" was passed, and its score and content
 * are stored for the evaluation screen.
 */
package cn.zenbebex.android.activity.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.zenbebex.android.R;
import cn.zenbebex.android.activity.myinfo.EvaluateServiceActivity;
import cn.zenbebex.android.activity.myinfo.OrderDetialActivity;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.util.DialogUtil;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.T;
import cn.zenbebex.android.view.TitleView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 当前订单
 */
public class GetOnOrderActivity extends Activity implements View.OnClickListener,
		OnGetRoutePlanResultListener {
	Button carInfo, serv, reservationInfo, talkinfo;
	TitleView mTitle;
	private Dialog mDialog;
	List<OverlayOptions> overlayList;
	RequestParams params;
	/**
	 * Start-point marker icon used by AddOverlay; it is recycled in onDestroy.
	 */
	BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.d_2);
	BitmapDescriptor bdB = BitmapDescriptorFactory.fromResource(R.drawable.d_4);
	BaiduMap mBaidumap = null;
	MapView mMapView;
	/**
	 * Created in onCreate with this activity as the result listener, and destroyed in onDestroy.
	 */
	RoutePlanSearch mSearch = null;
	OverlayManager routeOverlay = null;
	DrivingRouteLine route = null;

	// 定位
	LocationClient mLocClient;
	public MyLocationListenner myListener;
	MApplication app;
	String orderid;
	String jobNum;
	/**
	 * score and evaluationContent are filled by parseJson from the "remark" object; they stay null
	 * until a successful reply and are passed to EvaluateServiceActivity.
	 */
	String score;
	String evaluationContent;
	// 行驶
	DrivingRouteOverlay overlay;
	/**
	 * Set on the worker thread before message 0 is sent; the handler then reads them on the main
	 * thread to start the driving search.
	 */
	private PlanNode stNode;
	private PlanNode enNode;
	/**
	 * Set when the "caruseway" extra is present; it hides the evaluation button and skips the
	 * remark request in onStart.
	 */
	private boolean isWind = false;
	String isremark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MApplication.getInstance();
		setContentView(R.layout.getonorder);
		carInfo = (Button) findViewById(R.id.car_info_bt);
		serv = (Button) findViewById(R.id.serv_bt);
		reservationInfo = (Button) findViewById(R.id.reservation_info__bt);
		talkinfo = (Button) findViewById(R.id.talk_info_bt);

		mTitle = (TitleView) findViewById(R.id.titleview);
		mTitle.setTitle("当前订单");
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				finish();
			}
		});
		// Shown by getData and dismissed by the first location fix or HTTP reply, whichever comes
		// first.
		mDialog = DialogUtil.getLoadingDialog(this);
		overlayList = new ArrayList<OverlayOptions>();
		mMapView = (MapView) findViewById(R.id.map);
		carInfo.setOnClickListener(this);
		serv.setOnClickListener(this);
		reservationInfo.setOnClickListener(this);
		talkinfo.setOnClickListener(this);
		talkinfo.setVisibility(View.GONE);
		mBaidumap = mMapView.getMap();

		Intent intent = getIntent();
		// Only the presence of "caruseway" matters; its value is never read.
		if (intent.hasExtra("caruseway")) {
			isWind = true;
			serv.setVisibility(View.GONE);
		}
		orderid = intent.getStringExtra("orderid");
		jobNum = intent.getStringExtra("jobNum");
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(this);
		myListener = new MyLocationListenner();
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setCoorType("bd09ll");
		// A scan span of 1000 ms asks for a location fix about every second, and each fix
		// recenters the map in MyLocationListenner.
		option.setScanSpan(1000);
		option.setNeedDeviceDirect(true);
		mLocClient.setLocOption(option);
		// Parses the point strings off the main thread; map work is sent back through mHandler or
		// runOnUiThread.
		new Thread() {
			public void run() {
				try {
					String spoint = getIntent()
							.getStringExtra("spoint");
					String epoint = getIntent().getStringExtra(
							"epoint");
					if (!TextUtils.isEmpty(spoint)
							&& !TextUtils.isEmpty(epoint)) {
						// Each point is "longitude,latitude": index 1 becomes the latitude and
						// index 0 the longitude. For example, "12.5,3.25" gives LatLng(3.25,
						// 12.5). A string without a comma or with a bad number throws, and the
						// catch below only logs it, so nothing is drawn and no toast is shown.
						LatLng sli = new LatLng(Double.parseDouble(spoint
								.split(",")[1]), Double.parseDouble(spoint
								.split(",")[0]));
						LatLng eli = new LatLng(Double.parseDouble(epoint
								.split(",")[1]), Double.parseDouble(epoint
								.split(",")[0]));
						stNode = PlanNode.withLocation(sli);
						enNode = PlanNode.withLocation(eli);
						// Posting message 0 makes drivingSearch run on the main thread.
						mHandler.sendEmptyMessage(0);
					} else if (!TextUtils.isEmpty(spoint)) {
						final LatLng point = new LatLng(Double.parseDouble(spoint
								.split(",")[1]), Double.parseDouble(spoint
								.split(",")[0]));
						runOnUiThread(new Runnable() {
							public void run() {
								AddOverlay(point);
							}
						});
					} else {
						// Neither point is present, so the user is told the address could not be
						// obtained.
						runOnUiThread(new Runnable() {
							public void run() {
								T.showShort(GetOnOrderActivity.this, "未能获取地址信息");
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			};
		}.start();
	}

	/**
	 * Overrides dispatchMessage instead of handleMessage and calls super first; only what == 0
	 * does anything.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 0:
				mSearch.drivingSearch((new DrivingRoutePlanOption())
						.from(stNode).to(enNode));
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Clears every overlay, places the start icon at zIndex 9, and centers the map there at zoom
	 * level 16.
	 */
	private void AddOverlay(LatLng data) {
		mBaidumap.clear();
		OverlayOptions ooA = new MarkerOptions().position(data).icon(bdA)
				.zIndex(9);

		mBaidumap.addOverlay(ooA);
		MapStatus mMapStatus = new MapStatus.Builder().zoom(16).target(data)
				.build();
		MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		mBaidumap.setMapStatus(u);
	}

	@Override
	protected void onStop() {
		// 退出时销毁定位
		mBaidumap.setMyLocationEnabled(false);
		mLocClient.stop();
		super.onStop();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Releases the start icon, stops location updates and route search, and closes the map and
		// any open dialog.
		bdA.recycle();
		// 退出时销毁定位
		mLocClient.stop();
		mBaidumap.setMyLocationEnabled(false);
		mSearch.destroy();
		mMapView.onDestroy();
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
		super.onDestroy();
	}

	/**
	 * Runs each time the activity becomes visible, so the remark is fetched again, for example
	 * after returning from the evaluation screen.
	 */
	@Override
	protected void onStart() {
		if (!isWind) {
			params = new RequestParams();
			params.put("verifyCode", app.getmSpUtil().getkey());
			params.put("userid", app.getmSpUtil().getUserid());
			params.put("orderID", orderid);
			getData(params, false, URLManage.UserRemarkDetail());
		}
		mBaidumap.setMyLocationEnabled(true);
		// Checking isStarted keeps the location client from being started twice when onStart
		// repeats.
		if (!mLocClient.isStarted()) {
			mLocClient.start();

		}
		// 获取用户评价
		super.onStart();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.car_info_bt:
			Intent intent = new Intent(GetOnOrderActivity.this,
					CarInfoActivity.class);
			intent.putExtra("orderid", orderid);
			intent.putExtra("jobNum", jobNum);
			startActivity(intent);
			break;
		case R.id.serv_bt:
			Intent intent3 = new Intent(GetOnOrderActivity.this,
					EvaluateServiceActivity.class);
			intent3.putExtra("orderid", orderid);
			intent3.putExtra("remarkcontent", evaluationContent);
			intent3.putExtra("grade", score);
			startActivity(intent3);
			break;
		case R.id.reservation_info__bt:
			Intent intent2 = new Intent(GetOnOrderActivity.this,
					OrderDetialActivity.class);
			intent2.putExtra("orderid", orderid);
			startActivity(intent2);
			break;
		case R.id.talk_info_bt:
			Intent intent4 = new Intent(GetOnOrderActivity.this,
					ChattingRecordsActivity.class);
			intent4.putExtra("orderid", orderid);
			intent4.putExtra("jobNum", jobNum);
			startActivity(intent4);
			break;
		}
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		// A null result or any error code only shows a toast; on success only the first route line
		// is drawn.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
		} else if (result.error == SearchResult.ERRORNO.NO_ERROR) {

			route = result.getRouteLines().get(0);
			DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaidumap);
			routeOverlay = overlay;
			// The route overlay also receives marker clicks on the map.
			mBaidumap.setOnMarkerClickListener(overlay);
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();
		}

	}

	/**
	 * Uses icon d_2 for the route start and d_1 for the terminal; each call builds a new
	 * descriptor.
	 */
	private class MyDrivingRouteOverlay extends DrivingRouteOverlay {
		public MyDrivingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.d_2);
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.d_1);
		}
	}

	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Fixes that arrive with no location, or before the map view is set, are ignored.
			if (location == null || mMapView == null) {
				return;
			}
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaidumap.setMyLocationData(locData);
			LatLng ll = new LatLng(location.getLatitude(),
					location.getLongitude());
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			// Every fix animates the map to the device position, so after a route or marker is
			// drawn the view moves to the current location about once a second.
			mBaidumap.animateMapStatus(u);
			if (mDialog != null) {
				mDialog.dismiss();
			}

		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult arg0) {
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult arg0) {
	}

	/**
	 * Shows the loading dialog and always goes to the network; the byNet argument does not change
	 * this path.
	 */
	void getData(RequestParams params, Boolean byNet, String url) {
		if (mDialog != null)
			mDialog.show();
		getDataByHttp(url, params);
	}

	void getDataByHttp(final String urlString, final RequestParams params) {
		HttpUtil.get(urlString, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// A status code of 0 is reported with the http_failure string; any other code is
				// reported with server_failure.
				if (statusCode == 0)
					T.showShort(getApplicationContext(),
							R.string.http_failure);
				else {
					T.showShort(getApplicationContext(),
							R.string.server_failure);
				}
			}

			@Override
			public void onSuccess(JSONObject json) {
				L.i("json", json.toString() + "");
				if (mDialog != null) {
					mDialog.dismiss();
				}
				String jsonStr = json.toString();
				parseJson(jsonStr);
			}

		});
	}

	/**
	 * The get calls throw if a key is missing. A reply without "order", "remark", "Score" or
	 * "Content" therefore ends in the catch, keeping the earlier score and content. A non-zero
	 * resultcode changes nothing.
	 */
	void parseJson(String josnStr) {
		if (mDialog != null) {
			mDialog.dismiss();
		}
		try {
			JSONObject json = new JSONObject(josnStr);
			int resultcode = json.getInt("resultcode");
			if (resultcode == 0) {
				json.getJSONObject("order");
				JSONObject evaluationData = json.getJSONObject("remark");
				score = evaluationData.getString("Score");
				evaluationContent = evaluationData.getString("Content");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
