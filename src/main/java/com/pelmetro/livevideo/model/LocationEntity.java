/*
 * Latitude and longitude with plain getters and setters; both start at 0.0 until they are set, so
 * an unset entity reads as the position zero, zero.
 */
package com.pelmetro.livevideo.model;

import java.io.Serializable;

/** A located position (LocationHelper). */
public class LocationEntity implements Serializable {
    private double latitude;
    private double longitude;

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
}
