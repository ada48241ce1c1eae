/*
 * Refreshes the device's geofences. It first updates the collector's location. If Play services
 * are present, it then asks the tag server for geofences around the location given at
 * construction. It registers the returned regions plus the bounding region with a GeofenceManager.
 * Any throwable is logged and reported instead of escaping run.
 */
package app.task;

import android.content.Context;
import android.location.Location;

import com.ralnoro.mkt.mobile.sdk.domain.GeofenceContainer;
import com.ralnoro.mkt.mobile.sdk.domain.SimpleGeofence;

import java.util.ArrayList;
import java.util.List;

import location.GeofenceManager;
import sas.mobile.collector.Collector;
import sas.mobile.collector.SASCollectorImpl;
import sdk.http.TagServerClientProvider;
import sdk.http.TagServerClient;
import sas.mobile.util.Logger;

/**
 * Retrieves the current geofence data from the tag server
 */
public class GeofenceRefreshTask extends BaseTask {
    private final String TAG = GeofenceRefreshTask.class.getSimpleName();
    private Context context;
    private Location location;

    public GeofenceRefreshTask(Context ctxt, Location loc) {
        location = loc;
        context = ctxt;
    }

    @Override
    public void run() {
        TagServerClient requestProvider = TagServerClientProvider.getClient();
        // The cast requires the collector to be a SASCollectorImpl. Any failure in the task,
        // including a null location, is logged and reported below.
        try {
            ((SASCollectorImpl) Collector.getInstance()).updateLocation();

            if (SASCollectorImpl.getSharedCollector().getEnvironment().hasPlayServices()) {
                // The query uses the location field set in the constructor; updateLocation above
                // never reassigns this field.
                GeofenceContainer result = requestProvider.getGeofences(location.getLatitude(), location.getLongitude());
                if (null != result) {
                    List<SimpleGeofence> geofences = new ArrayList<>();
                    // A null region list is skipped, so the bounding region alone may be
                    // registered, or an empty array if both are null.
                    if (null != result.getRegions()) {
                        for (SimpleGeofence geofence : result.getRegions()) {
                            geofences.add(geofence);
                        }
                    }
                    if (null != result.getBoundingRegion()) {
                        // Renames the bounding region in place to INDEX, which tells it apart from
                        // the ordinary regions in the registered array.
                        result.getBoundingRegion().setId("INDEX");
                        geofences.add(result.getBoundingRegion());
                    }

                    GeofenceManager manager = new GeofenceManager();
                    SimpleGeofence[] geofenceArray = geofences.toArray(new SimpleGeofence[geofences.size()]);
                    manager.registerGeofences(context, geofenceArray);
                } else {
                    Logger.debug(TAG, "No geofences available for this app.");
                }
            } else {
                Logger.warn(TAG, "Play services not available, geofences will not be queried.");
            }
        } catch (Throwable err) {
            Logger.error(TAG, "Error refreshing geofences: " + err.getLocalizedMessage());
            Logger.report(TAG, "Refreshing Geofences", err);
        }
    }
}
