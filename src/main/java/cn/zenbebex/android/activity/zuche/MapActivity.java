/*
 * Lets the user pick a place on a Baidu map and returns its address, coordinates and city to the
 * caller as an activity result. Start-up either runs the location client (type "upaddress"), whose
 * fixes are reverse-geocoded, or posts message 3 to changeLocation, which forward-geocodes a
 * keyword or an address built from cityName. Both geocoder callbacks pack address, lat and lon
 * into a map and send message 1, which moves the map there and shows the address in the overlay.
 * Panning the map reverse-geocodes the new centre, so myLat, myLon, address and myCity follow the
 * latest successful lookup until the confirm button or the overlay text hands them back.
 */
package cn.zenbebex.android.activity.zuche;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.SharePreferenceUtil;
import cn.zenbebex.android.util.T;
import cn.zenbebex.android.view.TitleView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mobstat.StatService;

import java.util.HashMap;

public class MapActivity extends Activity implements OnGetGeoCoderResultListener{

	private static final String TAG = "MapActivity";

    //定位图层显示方式
    BitmapDescriptor mCurrentMarker;

    MapView mMapView;
    BaiduMap mBaiduMap;
    private MApplication app;
    /**
     * Start centre read from preferences; the location listener declares its own local ll, so only
     * onCreate uses this field.
     */
    private LatLng ll;
    private SharePreferenceUtil spUtil;
    InfoWindow mInfoWindow;
    
    public LocationClient mLocClient;
    public MyLocationListener myListener = new MyLocationListener();
    MyLocationData locData;
    
    
    private static String myLocation = "";
    View loadAddress;
    TextView loadText;
    
    
    String keyword;
    String city;
    String cityName;
    String town = "";
    
    String myCity;
    String type = "";
    /**
     * Becomes "1" when a keyword extra is passed; message 3 reads it to choose between geocoding
     * the keyword and geocoding a place derived from cityName.
     */
    String flag = "0";
    
    /**
     * Set only by reverse-geocode results and returned by the confirm button; the overlay click
     * returns the handler's local copy instead.
     */
    private String address;
    /**
     * Boxed and null until a location fix or a geocode result arrives.
     */
    Double myLat;
    Double myLon;
    
    /**
     * Last map centre seen by the status listener; while it is null the next change always
     * triggers a reverse-geocode.
     */
    LatLng latlng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		
		
		app = MApplication.getInstance();
		spUtil = app.getmSpUtil();
		
				if(getIntent().hasExtra("keyword")){
			keyword = getIntent().getStringExtra("keyword");
			flag = "1";
		}
		
		cityName = getIntent().getStringExtra("cityName");
		town = getIntent().getStringExtra("town");
		type = getIntent().getStringExtra("type");
		
		if(town.equals("市区")){
			town = "";
		}
		
		// An empty name falls back to a fixed city; a null name does not match this test and stays
		// null.
		if("".equals(cityName)){
			cityName = "石家庄";
		}
		// Overlay whose text stays hidden until message 1 brings a non-empty address; it is
		// attached over the whole window further down.
		loadAddress = getLayoutInflater().inflate(R.layout.loadaddress, null);
      	loadText = (TextView) loadAddress.findViewById(R.id.loadaddress);
      	loadText.setVisibility(View.GONE);
		TitleView mTitle = (TitleView) findViewById(R.id.title);
		// Created before location or messages can start, because every lookup path calls mSearch.
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		
    	
		L.v("经纬度：", spUtil.getLastLongitude()+"");
    	// A non-empty stored latitude means both stored strings are parsed as doubles and the map
    	// opens there at zoom 16; otherwise the fixed coordinates below are used at the same zoom.
    	if (spUtil.getLastLatitude().length() > 0) {
    		L.i(TAG, "lat:" +Double.parseDouble(spUtil.getLastLatitude())+"lon" +Double.parseDouble(spUtil.getLastLongitude()));
    		ll = new LatLng(Double.parseDouble(spUtil.getLastLatitude()),Double.parseDouble(spUtil.getLastLongitude()));
        	MapStatus mMapStatus = new MapStatus.Builder()
            .zoom(16.0f)
            .target(ll)
            .build();
        	//定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
        	MapStatusUpdate u =	 MapStatusUpdateFactory.newMapStatus(mMapStatus);
        	mBaiduMap.setMapStatus(u);
		} else {
			LatLng pt = new LatLng(38.048276, 114.521220);
			MapStatus mMapStatus = new MapStatus.Builder()
			            .zoom(16.0f)
			            .target(pt)
			            .build();
	        	//定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
	        	MapStatusUpdate u =	 MapStatusUpdateFactory.newMapStatus(mMapStatus);
	        	mBaiduMap.setMapStatus(u);
		}
		// Returns whatever the last lookups left in the fields, so confirming before any result
		// sends null values.
		mTitle.setRightButton("确定", new TitleView.OnRightButtonClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("address", address);
				intent.putExtra("latitude", myLat);
				intent.putExtra("longitude", myLon);
				intent.putExtra("city", myCity);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});

		getWindow().addContentView(loadAddress, new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT,WindowManager.LayoutParams.FILL_PARENT));
		// Only "upaddress" uses the device position; any other type geocodes from the extras
		// instead.
		if(type.equals("upaddress")){
			mBaiduMap.setMyLocationEnabled(true);
	        
	        //声明LocationClient类
	      	mLocClient = new LocationClient(this);
	        mLocClient.registerLocationListener( myListener);
	        LocationClientOption option = new LocationClientOption();
	        
	        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
	        // The client repeats every 50 s, and each fix sends another reverse-geocode that can
	        // move the picked address.
	        option.setScanSpan(50000);//设置发起定位请求的间隔时间为50000ms
	        option.setOpenGps(false);//不使用GPS
	        option.setCoorType("bd09ll"); 
	        
	        mLocClient.setLocOption(option);
	        mLocClient.start();
		}else{
			// The thread only posts message 3; the handler was built on the activity's creating
			// thread, so the geocode request itself runs there.
			new Thread(){
		    	public void run() {
		    		changeLocation.sendEmptyMessage(3);
		    	};
		    }.start();
		}
		

		
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {
				
			}
			
			@Override
			public void onMapStatusChangeFinish(MapStatus arg0) {
			}
			
			@Override
			public void onMapStatusChange(MapStatus ms) {
				// A move of more than 1 m from the last centre starts a reverse-geocode; e.g.
				// panning 0.001° of latitude is about 111 m, so a lookup is sent, while a
				// sub-metre jitter only updates latlng.
				if(latlng!=null){
					System.out.println("onMapStatusChange latlng!=null|"+getDistance(latlng, ms.target) );
					if(     getDistance(latlng, ms.target) > 1){
							latlng = ms.target;
							if (mSearch != null ){ 
								mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ms.target));
							}
					}else{
						latlng = ms.target;
					}
				}else{
					System.out.println("onMapStatusChange latlng=null|" + latlng);
					latlng = ms.target;
					
					if (mSearch != null ){ 
						mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latlng));
					}
					
				}
			}
		});
		
		mTitle.setTitle(R.string.dtxz);
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListener implements BDLocationListener {

	    @Override
	    public void onReceiveLocation(BDLocation location) {
	        // Fixes can arrive after onDestroy has cleared mMapView, so they are dropped then.
	        if (location == null || mMapView == null)
	            return;

	        locData = new MyLocationData.Builder()
	            .accuracy(location.getRadius())
	                    .direction(100)
	            .latitude(location.getLatitude())
	            .longitude(location.getLongitude()).build();
	        
	        // Stored so confirming without panning still returns the device position.
	        myLat = location.getLatitude();
	        myLon = location.getLongitude();
	        LatLng ll = new LatLng(myLat,myLon);
	        
	        mBaiduMap.setMyLocationData(locData);
	        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
	    }
	    public void onReceivePoi(BDLocation poiLocation) {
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

	
	/**
	 * Location stops before the geocoder and map are released so no late fix reaches them.
	 */
	@Override
	protected void onDestroy() {
        //退出时销毁定位
        if (mLocClient != null && mLocClient.isStarted())
            mLocClient.stop();
		mSearch.destroy();
		mSearch = null;
        //关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}
	
		GeoCoder mSearch = null;
		/**
		 * Central dispatcher: what 1 shows a geocoded place, what 3 starts the initial forward
		 * geocode.
		 */
		Handler changeLocation = new Handler(){
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				switch (msg.what) {
				case 1:
					@SuppressWarnings("unchecked")
					HashMap<String, String> data = (HashMap<String, String>) msg.obj;
					
					// The overlay is shown every time, but its text only when the address is
					// non-empty.
					loadAddress.setVisibility(View.VISIBLE);
					
					if(!data.get("address").equals("")){
						loadText.setVisibility(View.VISIBLE);
					}else{
						loadText.setVisibility(View.GONE);  
					}
					
					// Final local copy captured by the click listener below; it shadows the
					// address field.
					final String address = data.get("address");
						myLat = Double.parseDouble(data.get("lat"));
						myLon = Double.parseDouble(data.get("lon"));
						loadText.setText(data.get("address"));
						LatLng lat = new LatLng(myLat, myLon);
						// Keeps the current zoom and animates only the centre, which in turn fires
						// the map status listener.
						MapStatus mMapStatus = new MapStatus.Builder()
				        .target(lat)
				        .zoom(mBaiduMap.getMapStatus().zoom)
				        .build();
						MapStatusUpdate u =	 MapStatusUpdateFactory.newMapStatus(mMapStatus);
						mBaiduMap.animateMapStatus(u);
						loadText.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent();
								intent.putExtra("address", address);
								intent.putExtra("latitude", myLat);
								intent.putExtra("longitude", myLon);
								intent.putExtra("city", myCity);
								setResult(Activity.RESULT_OK, intent);
								finish();
							}
						});
					break;
				case 3:
					// A keyword extra is geocoded within cityName; otherwise an address is derived
					// from the city name.
					if("1".equals(flag)){
						mSearch.geocode(new GeoCodeOption().city(cityName).address(keyword));
					}else{
						// Names containing the capital's name geocode a fixed landmark; any other
						// city drops the character used for districts and appends town plus a
						// fixed suffix, e.g. town "" gives the bare city name followed by that
						// suffix.
						if(cityName.indexOf("北京")>=0){
							
							mSearch.geocode(new GeoCodeOption().city(cityName.replace("区", "")).address("天安门广场"));
						}else{
							mSearch.geocode(new GeoCodeOption().city(cityName.replace("区", "")).address(cityName.replace("区", "")+town+"政府"));
						}
					}
					break;
				}
			}
			
		};

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// A failed forward lookup leaves the map and fields unchanged and shows no message.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			
			
		} else {
			HashMap<String, String> locationInfo = new HashMap<String, String>();
			
			locationInfo.put("address", result.getAddress());
			locationInfo.put("lat", result.getLocation().latitude+"");
			locationInfo.put("lon", result.getLocation().longitude+"");
			Message msg = new Message();
			msg.what = 1;
			msg.obj = locationInfo;
			changeLocation.sendMessage(msg);
			// Counted only for successful lookups.
			StatService.onEvent(MapActivity.this, "getLocation", myLocation, 1);
		}
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if(result==null || result.error!=SearchResult.ERRORNO.NO_ERROR){
			T.showShort(getApplicationContext(), "抱歉，未能找到结果");
		}else{
			try {				
				address = result.getAddress();
				ReverseGeoCodeResult.AddressComponent addInfo = result.getAddressDetail();
				// Without address details no city is known, so the result is reported as not found
				// and nothing is sent.
				if(addInfo!=null){
					myCity = addInfo.city;
					
					HashMap<String, String> locationInfo = new HashMap<String, String>();
					locationInfo.put("address", result.getAddress());
					locationInfo.put("lat", result.getLocation().latitude+"");
					locationInfo.put("lon", result.getLocation().longitude+"");
					
					Message msg = new Message();
					// 01 is an octal literal equal to 1, so this goes to the same case 1 as
					// forward results.
					msg.what = 01;
					msg.obj = locationInfo;
					changeLocation.sendMessage(msg);
				}else{
					T.showShort(getApplicationContext(), "抱歉，未能找到结果");
				}
				StatService.onEvent(MapActivity.this, "getLocation", myLocation, 1);
			} catch (Exception e) {
				T.showShort(getApplicationContext(), "抱歉，未能找到结果");
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Great-circle distance in metres by the spherical law of cosines with a 6371 km radius; each
	 * 0.017453292519943295 factor turns degrees into radians.
	 */
	public double getDistance(LatLng pointA,LatLng pointB){
		 double a,b,R;
		 R=6371;//地球半径
		 double lat1 = pointA.latitude*0.017453292519943295;
		 double lat2 = pointB.latitude*0.017453292519943295;
		 double l1 = pointA.longitude*0.017453292519943295;
		 double l2 = pointB.longitude*0.017453292519943295;
		 a=lat1;
		 b=lat2;
		 // For identical or nearly identical points the acos argument can round above 1, giving
		 // NaN, which fails the caller's "> 1" test.
		 double d =   (Math.acos(Math.sin(a)*Math.sin(b)+Math.cos(a)*Math.cos(b)*Math.cos(l2-l1)))*R;
		 return d*1000;
	}

}
