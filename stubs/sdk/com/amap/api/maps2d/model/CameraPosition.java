// Compile-level stand-in for the AMap 2D map SDK's CameraPosition.
package com.amap.api.maps2d.model;

public class CameraPosition {

    public LatLng target;
}
