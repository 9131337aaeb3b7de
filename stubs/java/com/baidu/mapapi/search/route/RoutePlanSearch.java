// Stand-in for the Baidu Map SDK (com.baidu.mapapi, not served by any registry): no map renderer or Baidu
// servers here; it keeps the map state the app sets and answers searches with "not found".
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.Stand;

public class RoutePlanSearch {
    private OnGetRoutePlanResultListener listener;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    /** No route server here: every search finds no route. */
    public boolean drivingSearch(DrivingRoutePlanOption option) {
        final OnGetRoutePlanResultListener l = listener;
        if (l != null) {
            Stand.post(new Runnable() {
                @Override
                public void run() {
                    l.onGetDrivingRouteResult(new DrivingRouteResult());
                }
            });
        }
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
