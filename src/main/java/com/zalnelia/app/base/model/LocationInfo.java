/*
 * Serializable location record built from latitude and longitude, with optional city and
 * description text. Latitude, longitude, city, locationDesc and address are private behind
 * accessors, while province, dist and area are public fields. No method derives one field from
 * another, so each must be set on its own.
 */
package com.zalnelia.app.base.model;

import com.baidu.location.Address;

import java.io.Serializable;

public class LocationInfo implements Serializable {

	private static final long serialVersionUID = -4753929525131034437L;
	private double latitude;
    private double longitude;
    /**
     * A Baidu location Address; setting it does not fill city, province or locationDesc, which are
     * held separately.
     */
    private Address address;
    private String locationDesc;
    private String city;
    public String province;
    public String dist;
    public String area;

    /**
     * Leaves city, locationDesc and address null until their setters are called.
     */
    public LocationInfo(double latitude, double longitude){
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public LocationInfo(double latitude, double longitude, String city, String locationDesc){
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.locationDesc = locationDesc;
    }
    
    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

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

    public String getCity() {
		return city;
	}
    /**
     * Province has a getter but no setter; it is assigned through the public field, and dist and
     * area have neither.
     */
    public String getProvince() {
		return province;
	}
    public void setCity(String city) {
		this.city = city;
	}

    public String getLocationDesc() {
        return locationDesc;
    }

    public void setLocationDesc(String locationDesc) {
        this.locationDesc = locationDesc;
    }

    /**
     * Prints only latitude, longitude, city and locationDesc; address, province, dist and area are
     * left out.
     */
    @Override
    public String toString() {
        return "LocationInfo [latitude=" + latitude + ", longitude="
                + longitude + ", city=" + city +  ", locationDesc="
                + locationDesc + "]";
    }
}
