/*
 * Shows an order's trip on a Baidu map, either as a driving route or as a single marker, with
 * buttons that open related order screens. onCreate reads the order id and job number from the
 * launching intent and wires the views through findView. When a "flag" extra is present it also
 * fetches an estimated time and distance. Each onResume parses the "spoint"/"epoint" extras on a
 * background thread: with both points it stores plan nodes and posts to mHandler, whose driving
 * search reports back to onGetDrivingRouteResult, and with only a start point it places one
 * marker. A successful cancel from the cancel screen is passed on to this screen's caller.
 */
package cn.zenbebex.android.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.activity.CarLocationActivity;
import cn.zenbebex.android.activity.myinfo.OrderDetialActivity;
import cn.zenbebex.android.activity.zuche.ChangePassengerActivity;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.db.DataCacheDB;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.T;
import cn.zenbebex.android.view.TitleView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.search.core.SearchResult;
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

public class RoutePlanActivity extends Activity implements 
		View.OnClickListener, BaiduMap.OnMapClickListener ,OnGetRoutePlanResultListener{
	private Button btn_order_detial;
	private Button car_position_bt;
	private Button car_info_bt;
	private Button collection_bt;
	private Button change_passengers_bt;
	private Button cancel_bt;
	private LinearLayout chat_top_layout;
	TitleView mTitle;
	private TextView tv_info;

	private MApplication app;
	DataCacheDB cacheDB;
	String orderid ;
	String jobNum ;
	/**
	 * Marker icon for the single-point view in AddOverlay; it is built at field initialisation and
	 * recycled in onDestroy.
	 */
	BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.d_2);
	int nodeIndex = -2;
	OverlayManager routeOverlay = null;
	MapView mMapView = null;
	BaiduMap mBaidumap = null;
	RoutePlanSearch mSearch = null;
	/**
	 * Written by the background thread in onResume just before mHandler is signalled, then read by
	 * the handler when it builds the driving search.
	 */
	private PlanNode stNode;
	private PlanNode enNode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route_plan);
		app = MApplication.getInstance();
		// May be null when the extra is absent; it is forwarded as-is to every screen launched
		// from onClick and to the estimate request.
		orderid = getIntent().getStringExtra("orderid");
		jobNum = getIntent().getStringExtra("jobNum");
		cacheDB = app.getDataCacheDB();
		mTitle = (TitleView) findViewById(R.id.titleview);
		mTitle.setTitle(R.string.route_plan);
		tv_info = (TextView)findViewById(R.id.tv_info);
		findView();

		// Only the presence of the extra is tested, not its value.
		if(getIntent().hasExtra("flag")){
			getData();
		}
	}

	/**
	 * Requests the estimate for orderid and shows it in tv_info only when the response's
	 * resultcode is 0; on failure the handler just calls super, so tv_info is left as the layout
	 * set it.
	 */
	private void getData() {
		String url = URLManage.GetEstimate();
		RequestParams params = new RequestParams();
		params.put("orderId", orderid);
		HttpUtil.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
			}

			@Override
			public void onSuccess(JSONObject json) {
				L.i("json", "" + json.toString());
				int resultcode = json.optInt("resultcode");
				if(resultcode == 0){
					String time = json.optString("time");
					String km = json.optString("km");
					// The time string is placed directly before the kilometre figure with no
					// separator between them.
					tv_info.setText("预计" + time +  km + "公里");
					tv_info.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	public void findView() {
		TitleView titleView = (TitleView) findViewById(R.id.titleview);
		titleView.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				finish();
			}
		});
		btn_order_detial = (Button) findViewById(R.id.btn_order_detial);
		car_position_bt = (Button) findViewById(R.id.car_position_bt);
		car_info_bt = (Button) findViewById(R.id.car_info_bt);
		collection_bt = (Button) findViewById(R.id.collection_bt);
		change_passengers_bt = (Button) findViewById(R.id.change_passengers_bt);
		cancel_bt = (Button) findViewById(R.id.cancel_bt);
		chat_top_layout = (LinearLayout) findViewById(R.id.chat_top_layout);

		btn_order_detial.setOnClickListener(this);

		car_position_bt.setOnClickListener(this);
		// The listener is attached, but the button starts hidden, so its onClick case runs only if
		// the button is made visible.
		car_position_bt.setVisibility(View.GONE);

		car_info_bt.setOnClickListener(this);
		collection_bt.setOnClickListener(this);
		change_passengers_bt.setOnClickListener(this);
		cancel_bt.setOnClickListener(this);
		chat_top_layout = (LinearLayout) findViewById(R.id.chat_top_layout);

		// The same "flag" extra that triggers getData also hides the divider and the top layout.
		if(getIntent().hasExtra("flag")){
			View view_divide = findViewById(R.id.view_divide);
			view_divide.setVisibility(View.GONE);
			chat_top_layout.setVisibility(View.GONE);
		}else{
			chat_top_layout.setVisibility(View.VISIBLE);
		}

		// Launching with "caruseway" removes the change-passenger and cancel actions.
		if(getIntent().hasExtra("caruseway")){
			change_passengers_bt.setVisibility(View.GONE);
			cancel_bt.setVisibility(View.GONE);
		}

		mMapView = (MapView) findViewById(R.id.map);
		mBaidumap = mMapView.getMap();
		mBaidumap.setOnMapClickListener(this);
		// 初始化搜索模块，注册事件监听
		mSearch = RoutePlanSearch.newInstance();
		// Results of every search made through mSearch, including the one in mHandler, arrive in
		// this activity's onGet…RouteResult methods.
		mSearch.setOnGetRoutePlanResultListener(this);

		// Centres the map at zoom 12 on the last saved position when a latitude string is stored;
		// both stored strings must parse as doubles or parseDouble throws NumberFormatException.
		if(app.getmSpUtil().getLastLatitude().length()>0){
			LatLng ll = new LatLng(Double.parseDouble(app.getmSpUtil().getLastLatitude()), 
					Double.parseDouble(app.getmSpUtil().getLastLongitude()));	
			MapStatus mMapStatus = new MapStatus.Builder().zoom(12).target(ll).build();
			MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(mMapStatus);
			mBaidumap.setMapStatus(u);
		}
		mBaidumap.clear();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.car_position_bt:
			Intent intent = new Intent(this, CarLocationActivity.class);
			intent.putExtra("orderid", orderid);
			intent.putExtra("flag", true);
			startActivity(intent);
			break;

		case R.id.car_info_bt:
			Intent intent5 = new Intent(this, CarInfoActivity.class);
			intent5.putExtra("orderid", orderid);
			intent5.putExtra("jobNum", jobNum);
			startActivity(intent5);
			break;

		case R.id.collection_bt:
			Intent intent2 = new Intent(this, MyLikeActivity.class);
			intent2.putExtra("orderid", orderid);
			startActivity(intent2);
			break;

		case R.id.change_passengers_bt:
			Intent intent3 = new Intent(this,
					ChangePassengerActivity.class);
			intent3.putExtra("rname", app.getmSpUtil().getRealname());
			intent3.putExtra("tel", app.getmSpUtil().getTel());
			intent3.putExtra("orderid", orderid);
			startActivity(intent3);
			break;

		case R.id.cancel_bt:
			Intent intent4 = new Intent(this, CancelOrderActivity.class);
			intent4.putExtra("orderid", orderid);
			// The request code is matched in onActivityResult to detect a completed cancellation.
			startActivityForResult(intent4, CANCEL_ORDER);
			break;

		case R.id.btn_order_detial:
			// 订单详情
			Intent intent6 = new Intent(this, OrderDetialActivity.class);
			intent6.putExtra("orderid", orderid);
			startActivity(intent6);
			break;
			
		default:
			break;
		}
	}
	/**
	 * CANCEL_ORDER is the request code for the cancel screen; CANCEL_SUCCESS is both the result
	 * code expected from it and the one returned to this screen's caller.
	 */
	private static final int CANCEL_ORDER = 0X05;
	private static final int CANCEL_SUCCESS = 0X08;

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		// A null result or any error code gives the same "no result found" toast, and nothing is
		// drawn.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			T.showShort(this, "抱歉，未找到结果");
		} else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			nodeIndex = -1;
			// 直接显示
			DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaidumap);
			routeOverlay = overlay;
			// The overlay also acts as the map's marker-click listener, so taps on route markers
			// go to it.
			mBaidumap.setOnMarkerClickListener(overlay);
			// Only the first route line is drawn, even when the search returns several
			// alternatives.
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();
		}
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
	}

	@Override
	public void onMapClick(LatLng latLng) {
		mBaidumap.hideInfoWindow();
	}

	@Override
	public boolean onMapPoiClick(MapPoi mapPoi) {
		return false;
	}

	@Override
	protected void onPause() {
		// The Baidu map view needs the activity lifecycle forwarded to it.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		try {
			// A new thread starts on every resume, so coming back to this screen reruns the route
			// search or re-adds the marker.
			new Thread() {
				public void run() {
					String spoint = getIntent().getStringExtra("spoint");
					String epoint = getIntent().getStringExtra("epoint");
					if (!TextUtils.isEmpty(spoint)
							&& !TextUtils.isEmpty(epoint)) {
						// Points are "longitude,latitude": for "116.40,39.90", index 1 gives
						// latitude 39.90 and index 0 gives longitude 116.40.
						LatLng new_sli = new LatLng(Double.parseDouble(spoint
								.split(",")[1]), Double.parseDouble(spoint
								.split(",")[0]));
						LatLng new_eli = new LatLng(Double.parseDouble(epoint
								.split(",")[1]), Double.parseDouble(epoint
								.split(",")[0]));
						stNode = PlanNode.withLocation(new_sli);
						enNode = PlanNode.withLocation(new_eli);
						// mHandler was created on the main thread with the activity, so the
						// driving search runs on the UI thread rather than this worker thread.
						mHandler.sendEmptyMessage(0);
					}else if (!TextUtils.isEmpty(spoint)){
						final LatLng point = new LatLng(Double.parseDouble(spoint
								.split(",")[1]), Double.parseDouble(spoint
								.split(",")[0]));
						runOnUiThread(new Runnable() {
							public void run() {
								AddOverlay(point);
							}
						});
					} else {
						// With no start point at all, only a toast is shown.
						runOnUiThread(new Runnable() {
							public void run() {
								T.showShort(RoutePlanActivity.this, "未能获取地址信息");
							}
						});
					}

				};
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
			T.showShort(this, "未能获取地址信息");
		}
		
		super.onResume();
	}
	
	/**
	 * Replaces everything on the map with one bdA marker at the point, at z-index 9, and centres
	 * there at zoom 16, closer than the zoom 12 used in findView.
	 */
	private void AddOverlay(LatLng data) {
			//开始设置显示地图
		mBaidumap.clear();
		OverlayOptions ooA = new MarkerOptions().position(data).icon(bdA)
				.zIndex(9);
		mBaidumap.addOverlay(ooA);

		MapStatus mMapStatus = new MapStatus.Builder().zoom(16).target(data).build();
		MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		mBaidumap.setMapStatus(u);
	}

	/**
	 * dispatchMessage is overridden, so any message, whatever its what value, starts a driving
	 * search from stNode to enNode.
	 */
	Handler mHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			mSearch.drivingSearch(new DrivingRoutePlanOption()
					.from(stNode).to(enNode));

		};
	};
	@Override
	protected void onDestroy() {
		// Releases the marker icon, the route search and the map view before the activity is torn
		// down.
		bdA.recycle();
		mSearch.destroy();
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		// A CANCEL_SUCCESS result is passed back to the caller and this
		// screen closes.
		case CANCEL_ORDER:
			// Any other result code leaves this screen open.
			if(resultCode == CANCEL_SUCCESS){
				setResult(CANCEL_SUCCESS);
				finish();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Route overlay with custom end icons: d_2, the same image used for the single-point marker,
	 * for the start and d_1 for the terminal. Each call builds a new descriptor.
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
}
