/*
 * Shows the recorded path of an order on a Baidu map. onCreate reads orderid and status from the
 * intent, centres the map on the last saved location and calls getData. getData loads the point
 * list by GET, and on success Gson parses it into PathDataBean for AddOverlay to redraw. When
 * status is "0", a refresh button calls getData again. The destroyed flag drops responses that
 * arrive after onDestroy, and the MapView is given the activity's pause, resume and destroy calls.
 */
package cn.zenbebex.android.activity.myinfo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.zenbebex.android.R;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.bean.PathDataBean;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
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
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class CarPathActivity extends Activity {

	MapView mMapView;
	BaiduMap mBaiduMap;

	// UI相关
	private TitleView mTitle;
	/**
	 * The three marker icons are built once as field initialisers and recycled in onDestroy, so
	 * AddOverlay must not run after that point.
	 */
	BitmapDescriptor bdSt = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_st);
	BitmapDescriptor bdEn = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_en);
	BitmapDescriptor bdCar = BitmapDescriptorFactory
			.fromResource(R.drawable.d_4);
	private String orderid;
	private String status;
	/**
	 * Set in onDestroy and checked first in onSuccess, so a late response does not draw on a
	 * destroyed map.
	 */
	private boolean destroyed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_path);
		orderid = getIntent().getStringExtra("orderid");
		status = getIntent().getStringExtra("status");
		initView();
		getData();
	}

	private void initView() {
		mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle(R.string.car_path);
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				CarPathActivity.this.finish();
			}
		});
		// Only status "0" gets a refresh button; for any other status the path is loaded once.
		if ("0".equals(status)) {
			mTitle.setRightButton("刷新", new TitleView.OnRightButtonClickListener() {

				@Override
				public void onClick(View button) {
					getData();
				}
			});
		}

		// 初始化地图
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// The saved coordinates are strings. The map is centred only when a latitude is stored,
		// and a parse failure is caught so the map keeps its default view.
		if (MApplication.getInstance().getmSpUtil().getLastLatitude().length() > 0) {
			try {
					LatLng ll = new LatLng(Double.parseDouble(MApplication.getInstance().getmSpUtil().getLastLatitude()), Double.parseDouble(MApplication.getInstance().getmSpUtil().getLastLongitude()));
				 	MapStatus mMapStatus = new MapStatus.Builder().zoom(16).target(ll).build();
					MapStatusUpdate u = MapStatusUpdateFactory
							.newMapStatus(mMapStatus);
					mBaiduMap.setMapStatus(u);
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}

	private void getData() {
		String urlString = URLManage.GetCarHList();
		RequestParams params = new RequestParams();
		params.put("orderid", orderid);
		HttpUtil.get(urlString, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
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
				if (destroyed) {
					return;
				}
				L.i("json", json.toString());
				// Any parse error, including a malformed lat or lng in AddOverlay, ends here and
				// is only logged.
				try {
					Gson gson = new Gson();
					PathDataBean data = gson.fromJson(json.toString(),
							PathDataBean.class);
					int resultcode = data.resultcode;
					if (resultcode == 0) {
						L.i("json", data.toString());
						AddOverlay(data.data);
					} else {
						T.showShort(getApplicationContext(),
								json.optString("msg"));
					}
				} catch (Exception e) {
					L.e(e.toString());
				}

			}
		});
	}

	/**
	 * Clears all overlays first, so repeated refreshes replace the drawing instead of stacking it.
	 * Index 0 gets the start icon. The last index gets the end icon for status "1" or the
	 * draggable car icon for status "0". For three points with status "0", that means start at 0,
	 * nothing at 1 and car at 2. A single point is always drawn as a start marker, because the i
	 * == 0 branch wins.
	 */
	private void AddOverlay(List<PathDataBean.Data> hlist) {
		// 删除地图上的所有覆盖物
		mBaiduMap.clear();
		OverlayOptions ooA;
		List<LatLng> points = new ArrayList<LatLng>();
		for (int i = 0; i < hlist.size(); i++) {
			PathDataBean.Data data = hlist.get(i);
			LatLng p = new LatLng(Double.valueOf(data.lat),
					Double.valueOf(data.lng));
			points.add(p);
			if (i == 0) {
				ooA = new MarkerOptions().position(p).icon(bdSt).zIndex(9);
				mBaiduMap.addOverlay(ooA);
			} else if (i == hlist.size() - 1 && "1".equals(status)) {
				ooA = new MarkerOptions().position(p).icon(bdEn).zIndex(9);
				mBaiduMap.addOverlay(ooA);
			} else if (i == hlist.size() - 1 && "0".equals(status)) {
				ooA = new MarkerOptions().position(p).icon(bdCar).zIndex(9)
						.draggable(true);
				mBaiduMap.addOverlay(ooA);
			}
		}
		// With no points, only a toast is shown. Otherwise, the map is centred on the first point
		// at zoom 16 and a 10-wide, semi-transparent blue polyline (ARGB 0xAA0000FF) joins all
		// points in order.
		if (points.size() == 0) {
			T.showShort(getApplicationContext(),"暂无数据");
		} else {
				MapStatus mMapStatus = new MapStatus.Builder().zoom(16).target(points.get(0)).build();
				MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(mMapStatus);
				mBaiduMap.setMapStatus(u);
				OverlayOptions ooPolyline = new PolylineOptions().width(10)
						.color(0xAA0000FF).points(points);
				mBaiduMap.addOverlay(ooPolyline);
		}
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Set before the MapView and icons are released, so any callback that runs afterwards sees
		// the flag.
		destroyed = true;
		mMapView.onDestroy();
		bdSt.recycle();
		bdEn.recycle();
		bdCar.recycle();
	}
}
