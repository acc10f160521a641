// Compile-level stand-in for the AMap search SDK's GeocodeSearch: queries are never answered.
package com.amap.api.services.geocoder;

import android.content.Context;

public class GeocodeSearch {

    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    public GeocodeSearch(Context context) {
    }

    /**
     * The listener is not kept, so no callback ever reaches it.
     */
    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
    }

    public void getFromLocationNameAsyn(GeocodeQuery query) {
    }
}
