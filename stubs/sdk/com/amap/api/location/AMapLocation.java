// Compile-level stand-in for the AMap location SDK's AMapLocation (only GDMapActivty, which no job reaches, uses AMap).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    private String address;

    public AMapLocation(String provider) {
        super(provider);
    }

    public String getAddress() {
        return address;
    }
}
