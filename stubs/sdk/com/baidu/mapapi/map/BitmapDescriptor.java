// Stand-in for the Baidu map SDK's BitmapDescriptor: the icon a marker would show (nothing is drawn).
package com.baidu.mapapi.map;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }

    public void recycle() {
    }
}
