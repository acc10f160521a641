/*
 * Lets the user pick a place on an AMap 2D map and returns its address, latitude, longitude and
 * city to the calling activity. onCreate reads the intent extras, sets up the title buttons, the
 * map and the geocoder listeners, and then either asks for the device location (type "upaddress")
 * or forward-geocodes a keyword or a default landmark. Each time the camera stops, its target is
 * reverse-geocoded. showGeoCode then shows the resulting address in an overlay whose tap, like the
 * confirm button, hands the result back. myLat, myLon and address are shared by all the
 * asynchronous callbacks, so whichever callback runs last decides what is returned.
 */
package cn.zenbebex.android.activity.zuche;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.util.SharePreferenceUtil;
import cn.zenbebex.android.util.T;
import cn.zenbebex.android.view.TitleView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.baidu.mobstat.StatService;

public class GDMapActivty extends Activity implements AMapLocationListener,
		GeocodeSearch.OnGeocodeSearchListener, AMap.OnCameraChangeListener {
	private static final String TAG = "MapActivity";
	private AMap aMap;
	private GeocodeSearch geoSearch;
	/**
	 * Latest address text from a location fix, geocode or reverse geocode; sent back as the
	 * "address" extra.
	 */
	private String address;
	View loadAddress;
	TextView loadText;
	MapView gdMapView;
	private LocationManagerProxy locationManager;// 声明一个LocationManagerProxy对象
	private AMapLocation aMapLocation;// 声明AMapLocation对象
	LatLng latLng;
	private MApplication app;
	private SharePreferenceUtil spUtil;

	String city;
	String cityName, keyword;
	String town = "", type = "";

	/**
	 * Stays "0" unless getTheIntent finds a "keyword" extra.
	 */
	String flag = "0";

	/**
	 * The selected point. Because these are Double objects, putExtra stores them through its
	 * Serializable overload, and they are null until a saved position or a callback sets them.
	 */
	Double myLat, myLon;
	String myCity;
	/**
	 * Used only as the label of the "getLocation" statistics event.
	 */
	private static String myLocation = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_gd);
		gdMapView = (MapView) findViewById(R.id.gdmapView);
		// The MapView must get onCreate with the saved state before init calls getMap; the other
		// lifecycle methods below forward to it the same way.
		gdMapView.onCreate(savedInstanceState);
		app = MApplication.getInstance();
		spUtil = app.getmSpUtil();
		// Order matters: getTheIntent sets type, flag and cityName, and init creates geoSearch,
		// and openMapLocation needs all of them.
		getTheIntent();
		init();
		openMapLocation();
		// A non-empty saved latitude means a previous position exists; otherwise the camera goes
		// to a fixed fallback point. init has already registered the camera listener, so either
		// move ends in onCameraChangeFinish and a reverse geocode.
		if (spUtil.getLastLatitude().length() > 0) {
			myLat = Double.parseDouble(spUtil.getLastLatitude());
			myLon = Double.parseDouble(spUtil.getLastLongitude());
			latLng = new LatLng(myLat, myLon);
			aMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));// 去中心点定位
			aMap.animateCamera(CameraUpdateFactory.zoomTo(12));// 地图放大比例
		} else {
			latLng = new LatLng(38.048276, 114.521220);
			aMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
		}
		// The overlay covers the whole window above the map; its text stays GONE until showGeoCode
		// has an address.
		this.getWindow().addContentView(loadAddress,
				new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.MATCH_PARENT));

	}

	private void getTheIntent() {
		if (getIntent().hasExtra("keyword")) {
			keyword = getIntent().getStringExtra("keyword");
			// flag becomes "1" only when a keyword extra exists, which makes openMapLocation()
			// geocode that keyword within cityName.
			flag = "1";
		}
		cityName = getIntent().getStringExtra("cityName");
		town = getIntent().getStringExtra("town");
		type = getIntent().getStringExtra("type");
		// "市区" counts as no town, so the landmark query in openMapLocation uses only the city
		// name.
		if (town.equals("市区")) {
			town = "";
		}
		// Falls back to a default city when the caller sends no cityName or an empty one.
		if (TextUtils.isEmpty(cityName)) {
			cityName = "石家庄";
		}

	}

	private void init() {
		loadAddress = getLayoutInflater()
				.inflate(R.layout.loadaddress, null);
		loadText = (TextView) loadAddress.findViewById(R.id.loadaddress);
		loadText.setVisibility(View.GONE);
		TitleView mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle(R.string.dtxz);
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Returns whatever the shared fields hold at the moment of the click.
		mTitle.setRightButton("确定", new TitleView.OnRightButtonClickListener() {

			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("address", address);
				data.putExtra("latitude", myLat);
				data.putExtra("longitude", myLon);
				data.putExtra("city", myCity);
				setResult(RESULT_OK, data);
				finish();
			}
		});

		if (aMap == null) {
			aMap = gdMapView.getMap();// 获取地图对象
		}
		geoSearch = new GeocodeSearch(this);
		aMap.getUiSettings().setMyLocationButtonEnabled(false);// 是否显示默认的定位按钮
		aMap.setMyLocationEnabled(true);// 是否可触发定位并显示定位层
		aMap.setOnCameraChangeListener(this);
		geoSearch.setOnGeocodeSearchListener(this);

	}

	private void openMapLocation() {
		// The type check runs first, so "upaddress" asks for a network location even when a
		// keyword was passed. Otherwise, with no keyword, cityName "石家庄" and town "" give the
		// query "石家庄政府", and any city containing "北京" uses "天安门广场".
		if (type.equals("upaddress")) {
			locationManager = LocationManagerProxy.getInstance(this);
			locationManager.requestLocationData(
					LocationProviderProxy.AMapNetwork, -1, 15, this);
		} else if ("1".equals(flag)) {
			getLatlon(cityName, keyword, "");
		} else {
			if (cityName.indexOf("北京") >= 0) {
				getLatlon(cityName, keyword, "天安门广场");
			} else {
				getLatlon(cityName, keyword, cityName + town + "政府");
			}

		}
	}

	// onSaveInstanceState,此方法意思保存地图的状态
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		gdMapView.onSaveInstanceState(outState);
	}

	protected void onPause() {
		super.onPause();
		gdMapView.onPause();
		// Location updates stop on pause; onResume does not request them again.
		stopLocation();
	}

	protected void onResume() {
		super.onResume();
		gdMapView.onResume();
	}

	protected void onDestroy() {
		super.onDestroy();
		gdMapView.onDestroy();
	}

	/**
	 * Unregisters the listener before destroying the proxy. Setting the field to null makes a
	 * second call do nothing.
	 */
	private void stopLocation() {
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destory();
		}
		locationManager = null;
	}

	/**
	 * Required by the listener interfaces; only the AMapLocation overload below is used.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	/**
	 * A fix replaces myLat/myLon and moves the camera there. The camera-finish callback then
	 * reverse-geocodes the camera target, so that lookup can overwrite the fix's own address.
	 */
	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		if (aMapLocation != null) {
			myLat = aMapLocation.getLatitude();
			myLon = aMapLocation.getLongitude();
			aMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(
					aMapLocation.getLatitude(), aMapLocation.getLongitude())));
			aMap.animateCamera(CameraUpdateFactory.zoomTo(12));// 地图放大比例
			address = aMapLocation.getAddress();

			// Shows the fix's own address right away, before the camera-driven reverse geocode
			// replaces it.
			showGeoCode();
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		// rCode 0 means success; 27 and 32 get their own network and key messages, and any other
		// code is shown after the generic error text.
		if (rCode == 0) {
			if (result != null && result.getGeocodeAddressList() != null
					&& result.getGeocodeAddressList().size() > 0) {
				// Only the first match is used, even when the geocoder returns several.
				GeocodeAddress address = result.getGeocodeAddressList().get(0);
				this.address = address.getFormatAddress();
				myLat = address.getLatLonPoint().getLatitude();
				myLon = address.getLatLonPoint().getLongitude();
				// This camera move also ends in onCameraChangeFinish, so the point is then
				// reverse-geocoded and address may be replaced by that result.
				aMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(myLat, myLon)));
				showGeoCode();
				StatService.onEvent(GDMapActivty.this, "getLocation",
						myLocation, 1);
			} else {
				T.showShort(GDMapActivty.this, R.string.no_result);
			}
		} else if (rCode == 27) {
			T.showShort(GDMapActivty.this, R.string.error_network);
		} else if (rCode == 32) {
			T.showShort(GDMapActivty.this, R.string.error_key);
		} else {
			T.showShort(GDMapActivty.this, getString(R.string.error_other) + rCode
					);
		}
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				// Replaces the address only; the coordinates were already taken from the camera
				// target in onCameraChangeFinish.
				this.address = result.getRegeocodeAddress().getFormatAddress();
				showGeoCode();
				StatService.onEvent(GDMapActivty.this, "getLocation",
						myLocation, 1);
			} else {
				T.showShort(GDMapActivty.this, R.string.no_result);
			}
		} else if (rCode == 27) {
			T.showShort(GDMapActivty.this, R.string.error_network);
		} else if (rCode == 32) {
			T.showShort(GDMapActivty.this, R.string.error_key);
		} else {
			T.showShort(GDMapActivty.this, getString(R.string.error_other) + rCode
					);
		}
	}

	private void showGeoCode() {
		// The text is hidden for a null or empty address but still assigned, so stale text is
		// cleared.
		if (!TextUtils.isEmpty(address)) {
			loadText.setVisibility(View.VISIBLE);
		} else {
			loadText.setVisibility(View.GONE);
		}
		loadText.setText(address);
		// A new listener is attached on every call, and it reads the fields at click time, so a
		// tap always returns the latest values.
		loadText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent data = new Intent();
				data.putExtra("address", address);
				data.putExtra("latitude", myLat);
				data.putExtra("longitude", myLon);
				data.putExtra("city", myCity);
				setResult(RESULT_OK, data);
				finish();
			}

		});
	}

	/**
	 * 响应地理编码
	 */
	public void getLatlon(final String cityName, String keyword, String ts) {
		// 第一个参数表示地址，第二个参数表示查询城市，中文或者中文全拼，citycode、adcode，
		GeocodeQuery query = new GeocodeQuery(keyword, cityName);
		// A non-empty ts overrides the keyword as the searched name; for example, ts "石家庄政府" is
		// looked up instead of a null keyword.
		query.setLocationName(TextUtils.isEmpty(ts) ? keyword : ts);
		// The result arrives later in onGeocodeSearched.
		geoSearch.getFromLocationNameAsyn(query);// 设置异步地理编码请求
	}

	/**
	 * 响应逆地理编码
	 */
	public void getAddress(LatLonPoint latLonPoint) {
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		Log.e("query",
				query.getPoint().getLatitude()  + "响应逆地理编码，将地理坐标转化成具体位置"
						+ query.getPoint().getLongitude());
		// The result arrives later in onRegeocodeSearched.
		geoSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
	}

	/**
	 * 选择地图移动时调用
	 */
	@Override
	public void onCameraChange(CameraPosition cameraPosition) {

	}

	/**
	 * 选择地图移动后调用
	 */
	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		// The camera target becomes the chosen point, so dragging the map changes it.
		myLat = cameraPosition.target.latitude;
		myLon = cameraPosition.target.longitude;
		// This runs after both user drags and the code's own animateCamera calls, so every camera
		// move ends in a reverse geocode.
		LatLonPoint point = new LatLonPoint(myLat, myLon);
		getAddress(point);
	}

}
