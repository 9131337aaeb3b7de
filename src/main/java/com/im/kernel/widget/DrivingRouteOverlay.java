/*
 * Holds one driving route and places markers for its start and end on a Baidu map; it can also
 * move the map centre to the midpoint between them. Call setData before addToMap or zoomToSpan,
 * since both do nothing while no route is set. The marker pictures come from getStartMarker and
 * getTerminalMarker, which return null here, so markers appear only from a subclass that overrides
 * them.
 */
package com.im.kernel.widget;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.search.route.DrivingRouteLine;

/**
 * Draws a driving route on the map: a marker at its start and one at its end (the pictures come
 * from getStartMarker/getTerminalMarker), and can centre the map on it.
 */
public class DrivingRouteOverlay {
    protected final BaiduMap baiduMap;
    private DrivingRouteLine route;

    public DrivingRouteOverlay(BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
    }

    public void setData(DrivingRouteLine route) {
        // The route is only stored here; nothing is drawn until addToMap is called.
        this.route = route;
    }

    public BitmapDescriptor getStartMarker() {
        return null;
    }

    public BitmapDescriptor getTerminalMarker() {
        return null;
    }

    public void addToMap() {
        if (route == null) {
            return;
        }
        // Each end is added only when the route has that node and a picture for it, so one end can
        // appear without the other.
        if (route.getStarting() != null && getStartMarker() != null) {
            baiduMap.addOverlay(new MarkerOptions().position(route.getStarting().getLocation()).icon(getStartMarker()));
        }
        if (route.getTerminal() != null && getTerminalMarker() != null) {
            baiduMap.addOverlay(new MarkerOptions().position(route.getTerminal().getLocation()).icon(getTerminalMarker()));
        }
    }

    public void zoomToSpan() {
        if (route != null && route.getStarting() != null && route.getTerminal() != null) {
            // The centre is the plain average of the two coordinates; for example, latitudes 39.9
            // and 40.1 give 40.0. Only the centre moves, and the zoom level is left as it is.
            double lat = (route.getStarting().getLocation().latitude + route.getTerminal().getLocation().latitude) / 2;
            double lng = (route.getStarting().getLocation().longitude + route.getTerminal().getLocation().longitude) / 2;
            baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new com.baidu.mapapi.model.LatLng(lat, lng)));
        }
    }
}
