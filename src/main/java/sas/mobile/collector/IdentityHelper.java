/*
 * Builds a new HashMap of six string entries on each call: the fixed platform name, the OS
 * release, the manufacturer and model from Build, the context's package name, and the application
 * version.
 */
package sas.mobile.collector;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/** The platform name and the device and app variables sent along with an identity. */
public final class IdentityHelper {

    private IdentityHelper() {
    }

    public static String getMobilePlatform() {
        return "android";
    }

    public static Map getVariables(Context context) {
        Map<String, String> variables = new HashMap<>();
        variables.put("mobile_platform", getMobilePlatform());
        variables.put("os_version", Build.VERSION.RELEASE);
        variables.put("device_manufacturer", Build.MANUFACTURER);
        variables.put("device_model", Build.MODEL);
        variables.put("app_package", context.getPackageName());
        // This is the one value not read from the context or Build; it comes from the Collector
        // singleton.
        variables.put("app_version", Collector.getInstance().getApplicationVersion());
        return variables;
    }
}
