/*
 * Abstract broadcast receiver base exposing one action string: its fully qualified class name
 * followed by "_GEOFENCE_TRANSITION".
 */
package sas.mobile.collector;

import android.content.BroadcastReceiver;

public abstract class GeofenceReceiver extends BroadcastReceiver {

    private static final String GEOFENCE_COLLECTOR_BROADCAST_RECEIVER_PACKAGE = GeofenceReceiver.class.getName();

    public static final String GEOFENCE_TRANSITION_ACTION = GEOFENCE_COLLECTOR_BROADCAST_RECEIVER_PACKAGE + "_GEOFENCE_TRANSITION";

}
