// Compile-level stand-in for the AMap 2D map SDK's CameraUpdate.
package com.amap.api.maps2d;

public final class CameraUpdate {

    CameraUpdate() {
    }
}
