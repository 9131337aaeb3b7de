// Stand-in for the Baidu Map SDK (com.baidu.mapapi, not served by any registry): no map renderer or Baidu
// servers here; a reverse geocode names the given point by its own coordinates (one place there).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.Stand;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.Locale;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** No address server here: the one place found is the point itself, named by its latitude and longitude. */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        result.location = option.location;
        if (option.location != null) {
            PoiInfo place = new PoiInfo();
            place.location = option.location;
            place.name = String.format(Locale.US, "%s%.4f° %s%.4f°", option.location.latitude < 0 ? "南纬" : "北纬",
                    Math.abs(option.location.latitude), option.location.longitude < 0 ? "西经" : "东经", Math.abs(option.location.longitude));
            place.address = dms(option.location.latitude, "N", "S") + " " + dms(option.location.longitude, "E", "W");
            result.address = place.address;
            result.poiList = new ArrayList<>();
            result.poiList.add(place);
            result.error = SearchResult.ERRORNO.NO_ERROR;
        }
        final OnGetGeoCoderResultListener l = listener;
        if (l != null) {
            Stand.post(new Runnable() {
                @Override
                public void run() {
                    l.onGetReverseGeoCodeResult(result);
                }
            });
        }
        return true;
    }

    /** Degrees, minutes and seconds, e.g. 31.23 gives 31°13'48"N. */
    private static String dms(double degrees, String positive, String negative) {
        long seconds = Math.round(Math.abs(degrees) * 3600);
        return String.format(Locale.US, "%d°%02d'%02d\"%s", seconds / 3600, seconds / 60 % 60, seconds % 60,
                degrees < 0 ? negative : positive);
    }

    public void destroy() {
        listener = null;
    }
}
