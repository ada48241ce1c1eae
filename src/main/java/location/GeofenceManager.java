/*
 * Converts each tag-server geofence to a Play services Geofence. It removes every geofence
 * registered before and adds the new list, so an empty array leaves none registered.
 */
package location;

import android.content.Context;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;
import com.ralnoro.mkt.mobile.sdk.domain.SimpleGeofence;

import java.util.ArrayList;
import java.util.List;

/** Registers the tag server's geofences with Play services, in place of those registered before. */
public class GeofenceManager {

    public void registerGeofences(Context context, SimpleGeofence[] geofences) {
        List<Geofence> list = new ArrayList<>();
        for (SimpleGeofence geofence : geofences) {
            list.add(new Geofence(geofence.getId(), geofence.getLatitude(), geofence.getLongitude(), geofence.getRadius()));
        }
        // Clearing before adding keeps geofences from earlier calls from staying registered beside
        // the new ones.
        clearGeofences(context);
        LocationServices.getGeofencingClient(context).addGeofences(list);
    }

    public void clearGeofences(Context context) {
        LocationServices.getGeofencingClient(context).removeAllGeofences();
    }
}
