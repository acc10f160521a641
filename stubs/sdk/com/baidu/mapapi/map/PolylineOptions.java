// Stand-in for the Baidu map SDK's PolylineOptions: a line through points.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {

    private List<LatLng> points;

    /**
     * Width and colour are ignored; only the points reach the Polyline.
     */
    public PolylineOptions width(int width) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }

    public PolylineOptions points(List<LatLng> points) {
        this.points = points;
        return this;
    }

    @Override
    Overlay createOverlay() {
        List<LatLng> copy = points == null ? new ArrayList<LatLng>() : new ArrayList<LatLng>(points);
        return new Polyline(copy);
    }
}
