// Stand-in for the Baidu search SDK's GeoCoder: geocoding over the stand-in's place list (pois.tsv), answered on the main looper.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiData;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {

    /** A point farther than this from every known place has no address. */
    private static final double REVERSE_RADIUS_METRES = 50000;

    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /**
     * The answer is the place of the city whose name and address share the longest runs of
     * characters with the asked address (the city's own name left out of it); ties go to the
     * place listed first.
     */
    public boolean geocode(GeoCodeOption option) {
        if (destroyed || option == null || option.address == null || option.city == null) {
            return false;
        }
        String wanted = option.address;
        String city = option.city.trim();
        String cityShort = city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
        if (!cityShort.isEmpty()) {
            wanted = wanted.replace(city, "").replace(cityShort, "");
        }
        PoiInfo best = null;
        int bestScore = 0;
        for (PoiInfo poi : PoiData.inCity(option.city)) {
            int score = PoiData.overlap(wanted, poi.name) + PoiData.overlap(wanted, poi.address);
            if (score > bestScore) {
                best = poi;
                bestScore = score;
            }
        }
        final GeoCodeResult result;
        if (best == null || bestScore < 2) {
            result = new GeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, option.address, null);
        } else {
            result = new GeoCodeResult(SearchResult.ERRORNO.NO_ERROR, best.city + best.address, best.location);
        }
        PoiData.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    /** The answer carries the asked point, and the address and city of the nearest known place. */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (destroyed || option == null || option.location == null) {
            return false;
        }
        LatLng point = option.location;
        PoiInfo nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (PoiInfo poi : PoiData.all()) {
            double d = PoiData.distance(point, poi.location);
            if (d < nearestDistance) {
                nearest = poi;
                nearestDistance = d;
            }
        }
        final ReverseGeoCodeResult result;
        if (nearest == null || nearestDistance > REVERSE_RADIUS_METRES) {
            result = new ReverseGeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null, point, null);
        } else {
            ReverseGeoCodeResult.AddressComponent detail = new ReverseGeoCodeResult.AddressComponent();
            detail.city = nearest.city;
            result = new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR, nearest.city + nearest.address, point,
                    detail);
        }
        PoiData.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
