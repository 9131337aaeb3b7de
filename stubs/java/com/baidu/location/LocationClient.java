// Stand-in for Baidu location SDK (com.baidu.location): locates through Android's LocationManager (GPS and network
// providers) and hands each fix to the registered listeners on the main thread. Coordinates are the provider's own
// (no bd09/gcj02 conversion).
package com.baidu.location;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private final Context context;
    private final LocationManager manager;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener androidListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        requestLocation();
    }

    /** Asks for a fix now: the last known one if there is one, and updates while started. */
    @SuppressWarnings("MissingPermission")
    public int requestLocation() {
        if (!started || manager == null) return 1;
        try {
            Location last = null;
            for (String p : providers()) {
                Location l = manager.getLastKnownLocation(p);
                if (l != null && (last == null || l.getTime() > last.getTime())) last = l;
            }
            // Like the SDK, the fix arrives later on the main thread, not inside start().
            final Location fix = last;
            if (fix != null) new Handler(Looper.getMainLooper()).post(() -> deliver(fix));
            for (String p : providers()) {
                // Option's location mode, time-out and cache setting are never read in this stub,
                // so the last known, possibly old, fix is still handed out first.
                if (option.scanSpan >= 1000) {
                    manager.requestLocationUpdates(p, option.scanSpan, 0, androidListener, Looper.getMainLooper());
                } else {
                    manager.requestSingleUpdate(p, androidListener, Looper.getMainLooper());
                }
            }
            return 0;
        } catch (SecurityException e) {
            return 2;
        }
    }

    public void stop() {
        started = false;
        if (manager != null) manager.removeUpdates(androidListener);
    }

    private List<String> providers() {
        List<String> list = new ArrayList<>();
        // The network provider is added whatever LocationMode was set; in the Baidu SDK,
        // Device_Sensors mode locates by GPS alone.
        if (option.openGps && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) list.add(LocationManager.GPS_PROVIDER);
        if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) list.add(LocationManager.NETWORK_PROVIDER);
        return list;
    }

    private void deliver(Location l) {
        if (!started) return;
        BDLocation bd = new BDLocation();
        bd.setLatitude(l.getLatitude());
        bd.setLongitude(l.getLongitude());
        bd.setRadius(l.getAccuracy());
        bd.setLocType(LocationManager.GPS_PROVIDER.equals(l.getProvider()) ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
        if (option.needAddress && Geocoder.isPresent()) {
            try {
                // The address comes from Android's Geocoder rather than Baidu's servers, so it
                // stays empty when no geocoder backend is present or the lookup throws.
                List<android.location.Address> found = new Geocoder(context, Locale.CHINA).getFromLocation(l.getLatitude(), l.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    android.location.Address a = found.get(0);
                    Address address = new Address();
                    address.country = a.getCountryName();
                    address.province = a.getAdminArea();
                    address.city = a.getLocality();
                    address.district = a.getSubLocality();
                    address.street = a.getThoroughfare();
                    address.address = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
                    bd.setAddress(address);
                }
            } catch (Exception e) {
                // no address for this fix
            }
        }
        for (BDLocationListener listener : new ArrayList<>(listeners)) listener.onReceiveLocation(bd);
    }
}
