// Stand-in for the Baidu Map SDK (com.baidu.mapapi, not served by any registry): no map renderer or Baidu
// servers here; it keeps the map state the app sets and answers searches with "not found".
package com.baidu.mapapi.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "latitude: " + latitude + ", longitude: " + longitude;
    }
}
