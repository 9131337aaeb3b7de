// Stand-in for Baidu location SDK (com.baidu.location): a position fix, filled from Android's own location service.
package com.baidu.location;

/**
 * Holds one fix as plain settable fields with nothing derived behind them; address starts as an
 * empty Address, so getAddrStr, getCity and getProvince give null until setAddress fills it.
 */
public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeNone = 0;

    private double latitude;
    private double longitude;
    private float radius;
    private int locType = TypeNone;
    private Address address = new Address();

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public int getLocType() {
        return locType;
    }

    public void setLocType(int locType) {
        this.locType = locType;
    }

    public String getLocTypeDescription() {
        return locType == TypeGpsLocation ? "gps" : locType == TypeNetWorkLocation ? "network" : "none";
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public String getAddrStr() {
        return address.address;
    }

    public String getCity() {
        return address.city;
    }

    public String getProvince() {
        return address.province;
    }

    @Override
    public String toString() {
        return "BDLocation[" + latitude + "," + longitude + " r=" + radius + " " + getLocTypeDescription() + "]";
    }
}
