// Compile-level stand-in for the AMap location SDK's LocationManagerProxy: never reports.
package com.amap.api.location;

import android.content.Context;

public class LocationManagerProxy {

    private LocationManagerProxy() {
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy();
    }

    /**
     * This stub's empty body never calls the listener, while the AMap SDK starts location updates
     * that reach its onLocationChanged.
     */
    public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
    }

    public void removeUpdates(AMapLocationListener listener) {
    }

    public void destory() {
    }
}
