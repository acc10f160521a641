/*
 * Shows where the car for an order is on a Baidu map, in one of two modes set by the boolean
 * "flag" extra. With flag true, the default, it requests the car position and drops a single
 * marker there at zoom 16; with flag false it requests the car and departure points, shows an
 * estimated time and distance, and asks RoutePlanSearch for a driving route between them, drawn
 * when onGetDrivingRouteResult fires. The title's right button repeats the same request with the
 * same params. The map is first centred on the last stored location when one exists.
 */
package cn.zenbebex.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.util.DialogUtil;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.T;
import cn.zenbebex.android.view.TitleView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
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

import org.apache.http.Header;
import org.json.JSONObject;

public class CarLocationActivity extends Activity implements
		OnGetRoutePlanResultListener {

	MapView mMapView;
	TitleView mTitle;
	BaiduMap mBaiduMap;
	private Dialog mDialog;
	private String orderId;
	 /**
	  * Car marker icon, shared by every AddOverlay call and recycled in onDestroy.
	  */
	 BitmapDescriptor bdA = BitmapDescriptorFactory
	 .fromResource(R.drawable.d_4);

	 /**
	  * Mode switch from the "flag" extra; it picks the request parameter name, the URL and the
	  * response parser.
	  */
	 private boolean flag = true;
	private RequestParams params;
	private String urlStr ;
	private TextView tv_info;
	private MApplication app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_location);
		app = MApplication.getInstance();
		Intent intent = getIntent();
		orderId = intent.getStringExtra("orderid");
		flag = intent.getBooleanExtra("flag", true);
		params = new RequestParams();
		// The two endpoints take the order id under different key spellings, orderid and orderId,
		// so the key follows flag.
		if (flag) {
			params.put("orderid", orderId);
		} else {
			params.put("orderId", orderId);
		}
		mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle(R.string.driver_location);
		
		tv_info = (TextView) findViewById(R.id.tv_info);
		
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				finish();
			}
		});
		mTitle.setRightButton("刷新",new TitleView.OnRightButtonClickListener() {
					@Override
					public void onClick(View button) {
						getData(params);
					}
				});
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// mSearch must exist before getData below, since a route reply leads to
		// addRoutePlanOverlay using it.
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(this);

		// An empty stored latitude means no last location; the map then keeps its default view
		// until data arrives.
		if (app.getmSpUtil().getLastLatitude().length() > 0) {
			LatLng ll = new LatLng(Double.parseDouble(app.getmSpUtil()
					.getLastLatitude()), Double.parseDouble(app.getmSpUtil()
					.getLastLongitude()));
			MapStatus mMapStatus = new MapStatus.Builder().zoom(12)
					.target(ll).build();
			MapStatusUpdate u = MapStatusUpdateFactory
					.newMapStatus(mMapStatus);
			mBaiduMap.setMapStatus(u);
		}
		getData(params);
	}

	/**
	 * 获取车辆位置数据
	 */
	void getData(RequestParams params) {
		if (flag) {
			urlStr = URLManage.GetCarPosition();
		} else {
			urlStr = URLManage.GetCarPassengerRoute();
		}
		getDataByHttp(urlStr, params);
	}

	/**
	 * 数据请求
	 * 
	 * @param urlString
	 * @param params
	 */
	void getDataByHttp(String urlString, RequestParams params) {
		// A new loading dialog is shown for each request, refreshes included.
		mDialog = DialogUtil.getLoadingDialog(this);
		mDialog.show();
		HttpUtil.get(urlString, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				tv_info.setVisibility(View.GONE);
				if (null != mDialog) {
					mDialog.dismiss();
				}
				// Status 0 carries no HTTP status, so it gets the network-failure message; real
				// status codes get the server message.
				if (statusCode == 0) {
					T.showShort(getApplicationContext(),
							R.string.http_failure);
				} else {
					T.showShort(getApplicationContext(),
							R.string.server_failure);
				}
			}

			@Override
			public void onSuccess(JSONObject json) {
				L.i("json", json.toString());
				// onDestroy sets mMapView to null, so a reply arriving after the activity is gone
				// is dropped here.
				if (null == mMapView) {
					return;
				}
				if (null != mDialog) {
					mDialog.dismiss();
				}
				if (flag) {
					parseCarJson(json.toString());
				} else {
					parseJson(json.toString());
				}
			}
		});
	}

	/**
	 * Handles the route reply. optInt yields 0 when resultcode is missing, so that case counts as
	 * success. A missing carposition or departureposition object, or a lat or lng that is not a
	 * number, throws and ends in the generic toast below.
	 */
	void parseJson(String josnStr) {
		try {
			JSONObject json = new JSONObject(josnStr);
			int resultcode = json.optInt("resultcode");
			if (resultcode == 0) {
				// The label joins the server's time string as is, then the km value with a
				// kilometre unit.
				tv_info.setText("预计" + json.optString("time") + json.optString("km")
						+ "公里");
				tv_info.setVisibility(View.VISIBLE);
				JSONObject car = json.optJSONObject("carposition");
				JSONObject departure = json.optJSONObject("departureposition");
				addRoutePlanOverlay(new LatLng(Double.parseDouble(car
								.optString("lat")), Double.parseDouble(car
								.optString("lng"))), new LatLng(Double.parseDouble(departure
								.optString("lat")), Double.parseDouble(departure
								.optString("lng"))));
			} else {
				tv_info.setVisibility(View.GONE);
				T.showShort(getApplicationContext(),
						 json.optString("msg"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			T.showShort(getApplicationContext(), "未能获取到车辆位置");
		}
	}
	
	
	 private PlanNode stNode;
	 private PlanNode enNode;
	 /**
	  * Clears old markers and routes, then starts an asynchronous driving search from st to en;
	  * drawing happens in onGetDrivingRouteResult.
	  */
	 private void addRoutePlanOverlay(LatLng st,LatLng en) {
	 stNode = PlanNode.withLocation(st);
	 enNode = PlanNode.withLocation(en);
	 mBaiduMap.clear();
	 mSearch.drivingSearch((new DrivingRoutePlanOption())
	 .from(stNode).to(enNode));
	 }

	/**
	 * Handles the position reply. Unlike parseJson, getInt throws when resultcode is missing,
	 * which leads to the generic toast; lat and lng come as strings under data.
	 */
	void parseCarJson(String josnStr) {
		try {
			JSONObject json = new JSONObject(josnStr);
			int resultcode = json.getInt("resultcode");
			if (resultcode == 0) {
				JSONObject data = json.optJSONObject("data");	
				AddOverlay(new LatLng(Double.parseDouble(data.optString("lat")),
						Double.parseDouble(data.optString("lng"))));
			} else {

				T.showShort(getApplicationContext(),
						 json.optString("msg"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			T.showShort(getApplicationContext(), "未能获取到车辆位置");
		}
	}

	/**
	 * Replaces everything on the map with one car marker and centres on it at zoom 16, so repeated
	 * refreshes never stack markers.
	 */
	private void AddOverlay(LatLng data) {
		mBaiduMap.clear();
		// 定义Maker坐标点
		// 构建MarkerOption，用于在地图上添加Marker  d_4
		OverlayOptions ooA = new MarkerOptions().position(data).icon(bdA)
				.zIndex(9);
		// 在地图上添加Marker，并显示
		mBaiduMap.addOverlay(ooA);
		
		MapStatus mMapStatus = new MapStatus.Builder().zoom(16)
				.target(data).build();
		MapStatusUpdate u = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(u);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	/**
	 * Releases map resources before super.onDestroy; mMapView is nulled so late HTTP callbacks
	 * stop at their null check.
	 */
	@Override
	protected void onDestroy() {
		bdA.recycle();
		mSearch.destroy();
		mMapView.onDestroy();
		mMapView = null;
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog=null;
		super.onDestroy();
	}
	
	/**
	 * Route overlay whose start marker uses the same d_4 icon as the car marker, since routes
	 * start at the car, with d_2 at the departure point.
	 */
	private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

		public MyDrivingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.d_4);
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.d_2);
		}
	}
	 RoutePlanSearch mSearch = null;
	/**
	 * Only driving searches are issued, so walking and transit results are ignored.
	 */
	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult arg0) {}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult arg0) {}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		// A null result or any error code ends here in a not-found toast.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			T.showShort(this, "抱歉，未找到结果");
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
		} else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			// Draws only the first route line returned, lets the overlay handle marker taps, and
			// zooms to fit the whole route.
			DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);
			mBaiduMap.setOnMarkerClickListener(overlay);
			overlay.setData((DrivingRouteLine) result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();
		}
	}
}
