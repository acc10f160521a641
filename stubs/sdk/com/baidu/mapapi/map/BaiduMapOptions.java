// Stand-in for the Baidu map SDK's BaiduMapOptions: settings for a MapView built in code.
package com.baidu.mapapi.map;

public class BaiduMapOptions {

    public BaiduMapOptions zoomControlsEnabled(boolean enabled) {
        return this;
    }
}
