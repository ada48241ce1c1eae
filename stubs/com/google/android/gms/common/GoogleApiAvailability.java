// Stands in for Google Play services' availability check; it asks the same check the collector's
// stand-in (plugin.LocationPlugin) makes: is the Play services package installed.
package com.google.android.gms.common;

import android.content.Context;

import plugin.LocationPlugin;

public final class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return LocationPlugin.getLocationAPI().checkAvailability(context);
    }
}
