// Compile-level stand-in for the AMap search SDK's GeocodeSearch: keeps its listener; queries are never answered.
package com.amap.api.services.geocoder;

import android.content.Context;

public class GeocodeSearch {

    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
    }

    public void getFromLocationNameAsyn(GeocodeQuery query) {
    }
}
