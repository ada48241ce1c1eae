/*
 * Defines the intent action and extra key strings for an abstract IntentService that subclasses
 * extend. The two transition and update actions use the fully qualified class name as their
 * prefix, and the rest use the simple name. The push and device keys put a dot before their
 * suffix, for example "CollectorIntentService.newPushMessage". The notification keys add the
 * suffix with no dot, giving for example "CollectorIntentServicenotificationId", so code that
 * reads these extras must use the constants rather than retyping the strings.
 */
package sas.mobile.collector;

import android.app.IntentService;

public abstract class CollectorIntentService extends IntentService {

    public static final String GEOFENCE_TRANSITION_INTENT = CollectorIntentService.class.getName() + ".geofenceTransition";
    public static final String LOCATION_UPDATE_INTENT = CollectorIntentService.class.getName() + ".locationUpdate";


    protected CollectorIntentService() {
        // The cast selects the String constructor of IntentService, and no worker name is
        // supplied.
        super((String) null);
    }
    public static final String NEW_PUSH_MESSAGE_ACTION = CollectorIntentService.class.getSimpleName() + ".newPushMessage";
    public static final String NOTIFICATION_OPENED_ACTION = CollectorIntentService.class.getSimpleName() + ".notificationOpened";
    public static final String DEVICE_ID_EXTRA = CollectorIntentService.class.getSimpleName() + ".deviceID";
    public static final String PUSH_DATA_EXTRA = CollectorIntentService.class.getSimpleName() + ".pushData";
    public static final String PUSH_TOKEN_EXTRA = CollectorIntentService.class.getSimpleName() + ".pushToken";
    public static final String NOTIFICATION_ID_EXTRA = CollectorIntentService.class.getSimpleName() + "notificationId";
    public static final String NOTIFICATION_TASK_ID_EXTRA = CollectorIntentService.class.getSimpleName() + "notificationTaskId";
    public static final String NOTIFICATION_CREATIVE_ID_EXTRA = CollectorIntentService.class.getSimpleName() + "notificationCreativeId";
    public static final String NOTIFICATION_EVENT_ID_EXTRA = CollectorIntentService.class.getSimpleName() + "notificationEventId";
    public static final String NOTIFICATION_SPOT_ID_EXTRA = CollectorIntentService.class.getSimpleName() + "notificationSpotId";
    public static final String NOTIFICATION_ACTION_EVENT_ID_EXTRA = CollectorIntentService.class.getSimpleName() + "notificationActionEventId";
    public static final String NOTIFICATION_ACTION_LINK_EXTRA = CollectorIntentService.class.getSimpleName() + "notificationActionLink";

}
