/*
 * A bound service that locates the device once per start and turns the fix into an address.
 * setLocationListener stores the callback and starts the LocationClient. The first non-null fix
 * stops the client, saves longitude and latitude to the preferences and starts a reverse geocode.
 * A good geocode result saves the address and time, remembers the city and calls the listener; a
 * failed one only logs, so the listener is not called for that fix. onDestroy drops the listener,
 * stops the client and destroys the geocoder.
 */
package cn.zenbebex.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.SharePreferenceUtil;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

/**
 * Bound by LocationUtil. Once a listener is set it gets one fix from the Baidu LocationClient,
 * reverse-geocodes it to an address, writes point, time and address to the preferences and then
 * tells the listener, which reads them back from there.
 */
public class LocationService extends Service {

    private static final String TAG = "LocationService";

    private final IBinder mBinder = new LocalBinder();

    private LocationClient mLocClient;

    private GeoCoder mSearch;

    private OnLocatedListener mLocationListener;

    private SharePreferenceUtil spUtil;

    /** The city of the last fix, as the reverse geocode names it (e.g. 北京市). */
    private String city;

    public class LocalBinder extends Binder {
        public LocationService getService() {
            return LocationService.this;
        }
    }

    /** 定位并取得地址后回调 */
    public interface OnLocatedListener {
        void locationSuccess();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        spUtil = MApplication.getInstance().getmSpUtil();

        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    L.e(TAG, "reverse geocode failed");
                    return;
                }
                // A missing address detail leaves city null, and getCity then returns null.
                city = result.getAddressDetail() == null ? null : result.getAddressDetail().city;
                spUtil.setAddress(result.getAddress());
                // The time is written only here, once the address is known; the point saved
                // earlier gets no time of its own.
                spUtil.setLastGeoPointTime(System.currentTimeMillis());
                if (mLocationListener != null) {
                    mLocationListener.locationSuccess();
                }
            }
        });

        mLocClient = new LocationClient(getApplicationContext());
        mLocClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                if (location == null) {
                    return;
                }
                // One fix is enough for the order forms.
                mLocClient.stop();
                // The point is saved longitude first, then latitude, as strings; readers must keep
                // that order.
                spUtil.setLastGeoPoint(String.valueOf(location.getLongitude()),
                        String.valueOf(location.getLatitude()));
                // LatLng takes latitude first, the reverse of the order saved above; both values
                // are in the bd09ll coordinates set in the options.
                mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(
                        new LatLng(location.getLatitude(), location.getLongitude())));
            }

            public void onReceivePoi(BDLocation poiLocation) {
            }
        });
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setOpenGps(true);
        // bd09ll is Baidu's latitude/longitude system, so the saved point matches Baidu map
        // coordinates, not raw GPS ones.
        option.setCoorType("bd09ll");
        mLocClient.setLocOption(option);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Sets the callback and starts locating; the result arrives through it.
     */
    public void setLocationListener(OnLocatedListener listener) {
        mLocationListener = listener;
        // A second call while a fix is pending only swaps the listener; once a fix has stopped the
        // client, a call starts a new round.
        if (!mLocClient.isStarted()) {
            mLocClient.start();
        }
    }

    public String getCity() {
        return city;
    }

    @Override
    public void onDestroy() {
        // Cleared first, so a geocode result that arrives during teardown does not call back into
        // a listener that is gone.
        mLocationListener = null;
        if (mLocClient != null) {
            mLocClient.stop();
        }
        if (mSearch != null) {
            mSearch.destroy();
        }
        super.onDestroy();
    }
}
