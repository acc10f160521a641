// Compile-level stand-in for the AMap search SDK's PoiSearch: searches are never answered.
package com.amap.api.services.poisearch;

import android.content.Context;

public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
    }

    /**
     * Query keeps none of its arguments or paging settings.
     */
    public static class Query {

        public Query(String query, String category, String city) {
        }

        public void setPageSize(int pageSize) {
        }

        public void setPageNum(int pageNum) {
        }
    }

    public PoiSearch(Context context, Query query) {
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
    }

    public void searchPOIAsyn() {
    }
}
