// Compile-level stand-in for the AMap 2D map SDK's UiSettings.
package com.amap.api.maps2d;

public class UiSettings {

    private boolean myLocationButtonEnabled;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        this.myLocationButtonEnabled = enabled;
    }
}
