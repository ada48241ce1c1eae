// Stands in for Google Play services' GeofencingClient: keeps the registered geofences by request ID.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingClient {
    private final Map<String, Geofence> registered = new LinkedHashMap<>();

    GeofencingClient() {
    }

    /** Adds the geofences; one with the ID of a registered geofence replaces it. */
    public synchronized void addGeofences(List<Geofence> geofences) {
        for (Geofence geofence : geofences) {
            registered.put(geofence.getRequestId(), geofence);
        }
    }

    public synchronized void removeAllGeofences() {
        registered.clear();
    }

    public synchronized List<Geofence> getRegisteredGeofences() {
        return new ArrayList<>(registered.values());
    }
}
