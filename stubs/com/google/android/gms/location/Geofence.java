// Stands in for Google Play services' Geofence: a circular region with a request ID.
package com.google.android.gms.location;

public class Geofence {
    private final String requestId;
    private final double latitude;
    private final double longitude;
    private final float radius;

    public Geofence(String requestId, double latitude, double longitude, float radius) {
        this.requestId = requestId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    public String getRequestId() {
        return requestId;
    }

    @Override
    public String toString() {
        return requestId + "@" + latitude + "," + longitude + "/" + radius + "m";
    }
}
