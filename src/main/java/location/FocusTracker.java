/*
 * When asked to track an activity, reads the last known location. It starts a GeofenceRefreshTask
 * with that location, or only logs when no location is known.
 */
package location;

import android.app.Activity;
import android.location.Location;

import app.task.GeofenceRefreshTask;

import com.google.android.gms.location.LocationServices;

import sas.mobile.collector.SASCollectorImpl;
import sas.mobile.util.Logger;

/** When an activity comes to the front, refreshes the geofences around the device's location. */
public class FocusTracker {

    public void track(Activity activity) {
        Location location = LocationServices.getFusedLocationProviderClient(activity).getLastLocation();
        if (location == null) {
            Logger.debug("FocusTracker", "No location known, geofences not refreshed.");
            return;
        }
        // The application context is passed, which outlives the activity.
        SASCollectorImpl.executeTask(new GeofenceRefreshTask(activity.getApplicationContext(), location));
    }
}
