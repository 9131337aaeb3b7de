/*
 * Wraps a Baidu LocationClient to get a single fix, with GPS enabled, full address requested and
 * coordinates in bd09ll. After start(), the first non-null location is copied into the shared
 * LocationEntity and passed to the listener, and then the client is stopped. Set the listener
 * before calling start(), or the result is not reported.
 */
package com.pelmetro.livevideo.utils;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.pelmetro.livevideo.model.LocationEntity;

public class LocationHelper {

	private LocationClient locationClient;
	/**
	 * The same entity instance is filled and handed out on every result, and latitude and
	 * longitude stay 0.0 until a fix arrives.
	 */
	LocationEntity locationInfo = new LocationEntity();
	private double latitude = 0.0;
	private double longitude = 0.0;
	private LocationCallback listener;

    public LocationHelper(Context context) {
		locationClient = new LocationClient(context);
		locationClient.registerLocationListener(new LocationReceiver());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setAddrType("all");
		option.setCoorType("bd09ll");
		locationClient.setLocOption(option);
	}

	public void start() {
		locationClient.start();
	}

	class LocationReceiver implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			locationInfo.setLatitude(latitude);
			locationInfo.setLongitude(longitude);
			if (getListener() != null)
				getListener().onLocationResult(locationInfo);
			locationClient.stop();
		}

	}

	public void setListener(LocationCallback listener) {
		this.listener = listener;
	}

	public LocationCallback getListener() {
		return listener;
	}

	public interface LocationCallback {
		public void onLocationResult(LocationEntity result);
	}

}
