/*
 * A circular region in which only the ID has a setter; latitude, longitude and radius are set by
 * field access such as deserialization, and otherwise stay 0.
 */
package com.ralnoro.mkt.mobile.sdk.domain;

/** A circular region: its ID, centre and radius in metres. */
public class SimpleGeofence {

    private String id;
    private double latitude;
    private double longitude;
    private float radius;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }
}
