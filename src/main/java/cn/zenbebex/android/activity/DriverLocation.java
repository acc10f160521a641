/*
 * Shows where the driver's car is for one order on a Baidu map, next to the device's own position.
 * onCreate reads the order id from the Intent and opens a loading dialog. It centres the map on
 * the last saved coordinates, starts one-second location updates and sends the first car-position
 * request. The first location fix adds a marker for the device and zooms to fit. Each HTTP reply
 * goes through parseJson, which swaps the shared overlayList for the car marker. The anonymous
 * OverlayManager draws whatever overlayList holds when addToMap is called.
 */
package cn.zenbebex.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.zenbebex.android.R;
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
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class DriverLocation extends Activity {
	
	private static final String TAG = DriverLocation.class.getSimpleName();
	
	// 定位相关
	LocationClient mLocClient;
	public MyLocationListenner myListener;	
	
	// 地图相关
	MapView map;
	FrameLayout maplayout;
	BaiduMap baiduMap;
	/**
	 * Lets only the first location callback add the device marker and zoom; later fixes every
	 * second are ignored.
	 */
	boolean isFirstLoc = true;// 是否首次定位
	boolean flag = true;
	OverlayManager overlayManager;
	/**
	 * Shared between the location listener and parseJson: the OverlayManager returns this same
	 * list, so markers added here are what addToMap draws.
	 */
	List<OverlayOptions> overlayList;
	
	// UI相关
	TitleView mTitle;
	TextView locationInfo;
	
	// 图标
	BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.d_3);
	BitmapDescriptor bdB = BitmapDescriptorFactory.fromResource(R.drawable.d_4);

	
	// 坐标
	LatLng li;
	
	// 共享类
	MApplication app;
	
	String orderId;
	String driverName;
	
	RequestParams params;
	
	private Dialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_location);

		app = MApplication.getInstance();
		
		// 获取orderId
		Intent intent = getIntent();
		// The extra key is lower-case "orderid", but it is sent to the server under "orderId".
		orderId = intent.getStringExtra("orderid");
		driverName = intent.getStringExtra("driverName");
		
		params = new RequestParams();
		// Built once and reused by both the first request and every refresh, so all requests ask
		// about the same order.
		params.put("orderId", orderId);
		
		// 初始化
		mTitle = (TitleView) findViewById(R.id.title);
		locationInfo = (TextView) findViewById(R.id.distance);
		locationInfo.setVisibility(View.GONE);
		overlayList = new ArrayList<OverlayOptions>();
		
		mTitle.setTitle(R.string.driver_location);

		// Dismissed only by the HTTP callbacks or onDestroy, so it stays up until the first
		// car-position request answers.
		mDialog = DialogUtil.getLoadingDialog(this);
		mDialog.show();
		
		// An alpha of 40 out of 255 makes the grey background about 16% opaque.
		locationInfo.setBackgroundColor(Color.argb(40, 98, 97, 96));	// 半透明背景

		// 左按钮事件
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				finish();
			}
		});
		
		// 右按钮事件
		mTitle.setRightButton("刷新", new TitleView.OnRightButtonClickListener() {
			@Override
			public void onClick(View button) {
				// Sends the same stored params again; the dialog is not shown again for a refresh.
				getData(params, true);
			}
		});
		// 地图初始化
		maplayout = (FrameLayout) findViewById(R.id.map);	
		// The MapView is built in code, with zoom buttons off, and added to the FrameLayout so it
		// can take these options.
		BaiduMapOptions bo = new BaiduMapOptions().zoomControlsEnabled(false);
		map = new MapView(this, bo);
		maplayout.addView(map, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		baiduMap = map.getMap();
		
		// An empty saved latitude means nothing was stored, so the map keeps its default view. The
		// longitude is parsed on the assumption that it was saved together with the latitude.
		if(app.getmSpUtil().getLastLatitude().length()>0){
			LatLng ll = new LatLng(Double.parseDouble(app.getmSpUtil().getLastLatitude()),Double.parseDouble(app.getmSpUtil().getLastLongitude()));
			MapStatus mMapStatus = new MapStatus.Builder()
			.zoom(12).target(ll).build();
			MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(mMapStatus);
			baiduMap.setMapStatus(u);
		}
		// 定位初始化
		mLocClient = new LocationClient(this);
		myListener = new MyLocationListenner();
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a location fix every 1000 ms.
		option.setScanSpan(1000);		
		option.setNeedDeviceDirect(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
		
		// Markers are only drawn from overlayList, so every change to that list needs a later
		// addToMap call to show up.
		overlayManager = new OverlayManager(baiduMap) {
			
			@Override
			public boolean onMarkerClick(Marker arg0) {
				return false;
			}
			
			@Override
			public List<OverlayOptions> getOverlayOptions() {
				return overlayList;
			}
		};
		
		getData(params, true);
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		map.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		map.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Also cleared in onStop.
		flag = false;
		// 释放资源
		bdA.recycle();	
		bdB.recycle();	
		// Stops the one-second updates so the listener no longer touches the destroyed map.
		mLocClient.stop();
		baiduMap.setMyLocationEnabled(false);
		map.onDestroy();
		map = null;
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog= null;
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		flag = false;
		super.onStop();
	}

	/*
	 * 定位类
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;

			LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
			// The device marker is added only once; zoomToSpan then fits the view to the markers
			// in overlayList.
			if (isFirstLoc) {
				isFirstLoc = false;

				OverlayOptions me = new MarkerOptions().position(ll)
						.icon(bdA);
				overlayList.add(me);
				
				overlayManager.addToMap();
				overlayManager.zoomToSpan();
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	
	/************************************************
	 * 数据处理
	 *************************************************/
	
	void getData(RequestParams params, Boolean byNet) {
		
		// The byNet argument is not used; every call goes to the network.
		String urlStr = URLManage.GetCarPosition();
		getDataByHttp(urlStr,params);
	}

	void getDataByHttp(String urlString ,RequestParams params) {
		HttpUtil.get(urlString, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				// The null check covers replies that arrive after onDestroy has set mDialog to
				// null.
				if(mDialog!=null){
					mDialog.dismiss();
				}
				
				// Status 0 means no HTTP response came back, so the network-failure message is
				// shown instead of the server-failure one.
				if (statusCode == 0) {
					T.showShort(getApplicationContext(), R.string.http_failure);
				} else {
					T.showShort(getApplicationContext(), R.string.server_failure);
				}
			}

			@Override
			public void onSuccess(JSONObject json) {
				L.i("json", ""+json.toString());
				if(mDialog!=null){
					mDialog.dismiss();
				}
				String jsonStr = json.toString();
				parseJson(jsonStr);
				
			}

		});
	}
	
	void parseJson(String josnStr) {
		try {
			JSONObject json = new JSONObject(josnStr);
			int resultcode = json.getInt("resultcode");
			// Only resultcode 0 counts as success; any other value shows a toast and leaves the
			// map as it is.
			if (resultcode == 0 ) {
				JSONObject data = json.getJSONObject("data");
				String distance = data.optString("distance");
				// This local name hides the field taken from the Intent, so the label uses the
				// name sent by the server.
				String driverName = data.optString("driverName");
				// optString gives "" when lat or lng is missing; parseDouble then throws, and the
				// catch below logs the error and skips the update.
				li = new LatLng(Double.parseDouble(data.optString("lat")),
						Double.parseDouble(data.optString("lng")));
				OverlayOptions car = new MarkerOptions().position(li).icon(bdB);
				// Clearing the list removes the device marker from it, so after this only the car
				// marker is in overlayList.
				overlayList.clear();
				overlayList.add(car);
				overlayManager.addToMap();
				locationInfo.setText(driverName + "师傅" + "距离上车地点还有"
						+ distance + "公里远");
			} else {
				T.showShort(getApplicationContext(), "未能获取到车辆位置");
			}
		} catch (Exception e) {
			// Any JSON or number error ends up here, is only logged, and the user sees no message.
			L.e(TAG, e.toString());
		}
	}
	
	
}
