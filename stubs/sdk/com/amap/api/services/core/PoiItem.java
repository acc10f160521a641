// Compile-level stand-in for the AMap search SDK's PoiItem.
package com.amap.api.services.core;

/**
 * Nothing sets these fields, so every getter returns null.
 */
public class PoiItem {

    private String title;
    private String snippet;
    private String cityName;
    private LatLonPoint latLonPoint;

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getCityName() {
        return cityName;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }
}
