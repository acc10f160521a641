// Stand-in for the Baidu search SDK's PoiSearch: keyword search over the stand-in's place list (pois.tsv), answered on the main looper.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiData;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Only searchInCity exists here; the SDK's PoiSearch also offers nearby, in-bound and detail
 * searches.
 */
public class PoiSearch {

    private OnGetPoiSearchResultListener listener;
    private boolean destroyed;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /** Places of the city whose name or address holds the keyword; page pageNum (from 0) of pageCapacity places. */
    public boolean searchInCity(PoiCitySearchOption option) {
        if (destroyed || option == null || option.city == null || option.keyword == null) {
            return false;
        }
        List<PoiInfo> matched = new ArrayList<PoiInfo>();
        for (PoiInfo poi : PoiData.inCity(option.city)) {
            if (PoiData.matches(poi, option.keyword)) {
                matched.add(poi);
            }
        }
        int capacity = option.pageCapacity > 0 ? option.pageCapacity : 10;
        int from = Math.max(option.pageNum, 0) * capacity;
        List<PoiInfo> page = new ArrayList<PoiInfo>();
        for (int i = from; i < matched.size() && i < from + capacity; i++) {
            PoiInfo source = matched.get(i);
            PoiInfo copy = new PoiInfo();
            copy.name = source.name;
            copy.address = source.address;
            copy.city = source.city;
            copy.location = source.location;
            page.add(copy);
        }
        final PoiResult result = page.isEmpty()
                ? new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null)
                : new PoiResult(SearchResult.ERRORNO.NO_ERROR, page);
        PoiData.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetPoiResult(result);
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
