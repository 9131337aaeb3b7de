/*
 * Gets the device position from a location SDK client and reverse-geocodes it over HTTP. It then
 * reduces the result to a short city name, which it publishes to global AppConfig2 fields and to
 * registered callbacks. requestLocation or requestLocationManually starts the client and arms a
 * 10-second timeout message. The listener either reports failure or calls fetchCityInfo, whose
 * success path runs through resolveCity to dispatchLocation. Every outcome is posted to
 * ResultHandler as message 1 (success), 2 (failure) or 3 (timeout), and the handler notifies the
 * callback list and then clears it. The last geocoded city and district are kept in
 * SharedPreferences as a fallback for when geocoding returns an empty city.
 */
package com.zalnelia.app.base.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zalnelia.app.base.model.AddressInfo;
import com.zalnelia.app.base.model.GeocodeResult;
import com.zalnelia.app.base.model.LocationInfo;
import com.zalnelia.app.base.net.HttpUtils;
import com.zalnelia.app.base.net.NetworkConfig;
import com.zalnelia.app.base.net.ResponseCallback;
import com.zalnelia.app.base.util.LogUtils;
import com.zalnelia.app.base.util.AppConfig2;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.util.ToastUtil2;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;

/**
 * 定位助手，用于获取用户的位置，进而确定所在城市
 */
public class LocationHelper extends Observable {
    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * constructs this helper, and all results are delivered on that thread.
     */
    private ResultHandler handler = new ResultHandler();
    /**
     * Callbacks waiting for the next outcome; both handler branches clear the list, so each added
     * callback is notified at most once.
     */
    private List<LocationCallback> callbacks;
    private LocationInfo currentLocation;
    private Context context;
    private SharedPreferences cityPrefs;
    /**
     * Set only by a manual request and cleared after the first successful location is shown as a
     * toast.
     */
    private boolean pendingToast = false;
    /**
     * Decides whether a failure also checks the GPS provider and shows the hint toast.
     */
    private boolean manualRequest = false;
    /**
     * False when the city came from stored preferences instead of the current geocode; passed to
     * callbacks as the fresh flag.
     */
    private boolean freshLocation = true;
    private LocationClient locationClient = null;
    private BaiduListener locationListener;
    /**
     * Six decimal places, e.g. 116.4 is formatted as "116.400000".
     */
    private DecimalFormat coordFormat = new DecimalFormat("0.000000");

    private class BaiduListener extends BDAbstractLocationListener {
    @Override
    public void onReceiveLocation(BDLocation location) {
        Log.d("wahaha", "recieve data");
        Log.d("wahaha", location.getLocType() + " == " + location.getLocTypeDescription());
        // Reset on every fix; resolveCity sets it back to true if it falls back to the stored
        // city.
        AppConfig2.usingLastCity = false;
        // A longitude of Double.MIN_VALUE is treated as "no fix".
        if (location == null || location.getLongitude() == Double.MIN_VALUE) {
            Log.d("wahaha", "onLocationError");
            handleLocationError();
        } else {// initial success
            Log.d("wahaha", "GetCityInfoTask");
            NetworkConfig.isPos = 1;
            AppConfig2.longitude = coordFormat.format(location.getLongitude());
            AppConfig2.latitude = coordFormat.format(location.getLatitude());
            // Geocoding is asynchronous; the client is stopped right after, so each start yields
            // one fix.
            LocationHelper.this.fetchCityInfo(location);// fetch city info
        }
        locationClient.stop();

    }

    @Override
    public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
        super.onLocDiagnosticMessage(locType, diagnosticType, diagnosticMessage);
        LogUtils.logDebug("wahaha", diagnosticType + "," + diagnosticMessage);
    }

};

/**
 * Cancels the pending timeout so failure is not reported twice, then posts failure message 2;
 * called from the listener and from a geocode reply without a city.
 */
private void handleLocationError() {
    handler.removeMessages(3);
    Message msg = handler.obtainMessage();
    msg.what = 2;
    msg.sendToTarget();
    Log.d("wahaha", "onLocationError" + manualRequest);
    if (manualRequest) {
        // Only manual requests check whether the GPS provider is enabled and hint the user to turn
        // it on.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // 判断定位服务是否开启
        boolean locationGPSstate = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!locationGPSstate) {
            ToastUtil2.showToast(context, "检测到您未开启定位服务\n请在手机设置中打开定位服务");

        }
    }

}
/**
 * Configures high-accuracy mode with GPS, bd09ll coordinates, address info, cache disabled and a
 * 10000 ms timeout, then registers the listener before any start.
 */
public LocationHelper(Context context) {
    this.context = context;
    locationClient = new LocationClient(context);

    locationListener = new BaiduListener();
    locationClient.registerLocationListener(locationListener);

    LocationClientOption option = new LocationClientOption();
    option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
    option.setOpenGps(true);// 打开gps
    option.setCoorType("bd09ll"); // 设置坐标类型
    option.setIsNeedAddress(true);// 是否需要地址信息
    option.disableCache(true);// 禁止启用缓存定位
    option.setTimeOut(10000);


    locationClient.setLocOption(option);
    callbacks = new ArrayList<>();
    // Private preference file that holds the last successfully geocoded city and district.
    cityPrefs = context.getSharedPreferences("lastLocationCity", Context.MODE_PRIVATE);
}

public void requestLocation() {
    manualRequest = false;
    startLocation(false);
}

public void requestLocationManually() {
    pendingToast = true;
    manualRequest = true;
    startLocation(false);
}

/**
 * A stopped client is started, currentLocation is cleared and timeout message 3 is scheduled for
 * 10000 ms; an already-started client only gets a new request, with no new timeout.
 */
private void startLocation(boolean reInit) {
    if (!locationClient.isStarted()) {
        LogUtils.logDebug("wahaha", "===start()===");
        currentLocation = null;
        locationClient.start();
        handler.sendEmptyMessageDelayed(3, 10000);
    } else {
        LogUtils.logDebug("wahaha", "===requestLocation===" + manualRequest);
        locationClient.requestLocation();
    }
}

/**
 * Removes the timeout before posting success message 1, so a late timeout cannot overwrite the
 * success.
 */
private void dispatchLocation(final LocationInfo info) {

    handler.removeMessages(3);
    Message msg = handler.obtainMessage();
    msg.what = 1;
    msg.obj = info;
    msg.sendToTarget();

    if (pendingToast) {// show location on Toast
        ToastUtil2.showToast(context, info.getLocationDesc());
        pendingToast = false;
    }

}


/**
 * 处理当前位置的城市信息，如果城市为null取上次的城市，否则保存城市
 */
private void resolveCity(AddressInfo s, BDLocation location) {
    // Null or empty address fields are normalized to "" so the substring checks below never see
    // null.
    String city = StringUtils2.isEmpty(s.city) ? "" : s.city;
    String name = StringUtils2.isEmpty(s.dist) ? "" : s.dist;
    String provinceal = StringUtils2.isEmpty(s.province) ? "" : s.province;
    String loc;

    // Empty city: falls back to the stored city (default "北京") and district, and uses the raw
    // "lat,lng" text as the description.
    if (StringUtils2.isEmpty(city)) {// last city
        AppConfig2.usingLastCity = true;
        city = cityPrefs.getString("lastLocateCity", "北京");
        name = cityPrefs.getString("lastLocateDistrict", "");
        loc = location.getLatitude() + "," + location.getLongitude();
        freshLocation = false;
    } else {// current city
        // commit writes synchronously, so the fallback is stored before the location is
        // dispatched.
        cityPrefs.edit().putString("lastLocateCity", city).commit();
        if (!StringUtils2.isEmpty(name)) {
            cityPrefs.edit().putString("lastLocateDistrict", name).commit();
        }
        loc = s.locationDesc();
        freshLocation = true;
    }
    // Suffixes are cut at their first occurrence, in this order, e.g. "杭州市" has "市" at index 2 and
    // becomes "杭州".
    if (city.indexOf("市") != -1)
        city = city.substring(0, city.indexOf("市"));
    if (city.indexOf("地区") != -1)
        city = city.substring(0, city.indexOf("地区"));
    if (city.indexOf("藏族自治州") != -1)
        city = city.substring(0, city.indexOf("藏族自治州"));
    if (city.indexOf("蒙古族自治州") != -1)
        city = city.substring(0, city.indexOf("蒙古族自治州"));
    if (city.indexOf("蒙古族藏族自治州") != -1)
        city = city.substring(0, city.indexOf("蒙古族藏族自治州"));
    // The district is cut at its first "区", e.g. "朝阳区" becomes "朝阳".
    if (name.indexOf("区") != -1)
        name = name.substring(0, name.indexOf("区"));
    // Any city name containing these region names is collapsed to the bare name.
    if (city.contains("香港"))
        city = "香港";
    if (city.contains("澳门"))
        city = "澳门";
    LocationInfo info = new LocationInfo(location.getLatitude(), location.getLongitude(),
            city, loc);
    info.setAddress(location.getAddress());
    info.area = StringUtils2.isEmpty(s.area) ? "" : s.area + "";
    info.dist = name;
    info.province = provinceal;

    dispatchLocation(info);

}

/**
 * 通过经纬度查询当前位置的城市信息
 */
private void fetchCityInfo(final BDLocation location) {
    // X1 carries the latitude and Y1 the longitude.
    HashMap<String,String> par = new HashMap<>();
    par.put("messagename","mapbar");
    par.put("X1",location.getLatitude() + "");
    par.put("Y1",location.getLongitude() + "");
    HttpUtils.getInstance().getObject(par, GeocodeResult.class, new ResponseCallback<GeocodeResult>() {
        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(GeocodeResult geocodeResult) {
            // A null result posts nothing here, which leaves the timeout message armed to report
            // failure later.
            if (geocodeResult != null) {
                AddressInfo s = geocodeResult.result;
                // Only a null city counts as failure; an empty city still reaches resolveCity,
                // which uses the stored fallback.
                if (s != null && s.city != null) {
                    resolveCity(s, location);
                } else {
                    LogUtils.logDebug("location", "GetCityInfoTask onLocationError");
                    handleLocationError();
                }
            }
        }
    });

}



/**
 * listen for result of location and geo request
 */
private class ResultHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                NetworkConfig.isPos = 1;
                LocationInfo loc = (LocationInfo) msg.obj;
                // Setting currentLocation first makes the non-null check below pass, so callbacks
                // receive this same object.
                setCurrentLocation(loc);

                AppConfig2.locationInfo = loc;
                AppConfig2.longitude = coordFormat.format(loc.getLongitude());
                AppConfig2.latitude = coordFormat.format(loc.getLatitude());
                AppConfig2.locationCity = loc.getCity();
                AppConfig2.positionCity = AppConfig2.locatedCity = loc.getCity(); // the located city under the names publishing and the city list read
                AppConfig2.locationDesc = loc.getLocationDesc();
                AppConfig2.locationDistrict = loc.dist;
                AppConfig2.province = loc.getProvince();

                // Callbacks get freshLocation as resolveCity left it for this result.
                if (currentLocation != null) {
                    if (callbacks.size() > 0) {
                        for (LocationCallback callback : callbacks) {
                            callback.onSuccess(currentLocation, freshLocation);
                        }
                    }
                }
                callbacks.clear();
                break;
            // Timeout stops the client, then falls through into the failure branch with no break.
            case 3:
                locationClient.stop();
            case 2:// loc failure
                NetworkConfig.isPos = 0;
                // On failure the globals are reset to zero coordinates and empty names.
                AppConfig2.locationInfo = new LocationInfo(0, 0);
                AppConfig2.longitude = "0.0";
                AppConfig2.latitude = "0.0";
                AppConfig2.locationCity = AppConfig2.positionCity = AppConfig2.locatedCity = "";
                AppConfig2.locationDistrict = "";
                AppConfig2.locationDesc = "";
                for (LocationCallback callback : callbacks) {
                    callback.onFailure();
                }
                callbacks.clear();
                break;
            default:
                break;

        }
    }

};

/**
 * Null is ignored, and duplicates are kept, so a callback added twice is notified twice.
 */
public void addCallback(LocationCallback callback) {
    if (callback != null)
        callbacks.add(callback);
}

/**
 * Outcome receiver; fresh is false when the city came from the stored fallback.
 */
public interface LocationCallback {
    void onSuccess(LocationInfo info, boolean fresh);

    void onFailure();
}

public void setCurrentLocation(LocationInfo currentLocation) {
    android.util.Log.d("deb", "set info");
    this.currentLocation = currentLocation;
}

public LocationInfo getCurrentLocation() {
    android.util.Log.d("deb", "info");
    return currentLocation;
}


}
