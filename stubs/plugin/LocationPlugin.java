// Stands in for Google Play services' availability check (GoogleApiAvailability), under the name the collector probes.
package plugin;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;

public final class LocationPlugin {
    public static final int VERSION_CODE = 12451000;

    private static final LocationPlugin api = new LocationPlugin();

    public static LocationPlugin getLocationAPI() {
        return api;
    }

    /** SUCCESS when the Play services package is installed on the device, else SERVICE_MISSING. */
    public int checkAvailability(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }
}
