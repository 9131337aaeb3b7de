// Stand-in for the Baidu Map SDK (com.baidu.mapapi, not served by any registry): no map renderer or Baidu
// servers here; it keeps the map state the app sets and answers searches with "not found".
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.Stand;

public class PoiSearch {
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /** No place server here: every search finds nothing. */
    public boolean searchInCity(PoiCitySearchOption option) {
        final OnGetPoiSearchResultListener l = listener;
        if (l != null) {
            Stand.post(new Runnable() {
                @Override
                public void run() {
                    l.onGetPoiResult(new PoiResult());
                }
            });
        }
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
