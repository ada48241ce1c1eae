// Stands in for Google Play services' LocationServices: the location API's token and the fused location and geofencing clients.
package com.google.android.gms.location;

import android.content.Context;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
    public static final Api API = new Api();

    private static final GeofencingClient geofencing = new GeofencingClient();

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    /** One geofencing client per device, so that registered geofences outlive the caller. */
    public static GeofencingClient getGeofencingClient(Context context) {
        return geofencing;
    }
}
