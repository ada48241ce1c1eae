/*
 * Sends one device's push token to the tag server as a BaseTask. run fetches the shared client,
 * calls updatePushToken with the stored device ID, token and app ID, and reports the outcome
 * through the optional callback.
 */
package app.task;

import android.util.Log;

import sas.mobile.collector.Collector.MobileMessageCallback;
import sdk.http.TagServerClientProvider;
import sdk.http.TagServerClient;
import sas.mobile.util.Logger;

/**
 * Task sending the device's push token to the server.
 */
public class PushTokenTask extends BaseTask {

    // Logger tag
    private final String tag = PushTokenTask.class.getSimpleName();
    // Instance variables
    private String appId;
    private String token;
    private String deviceId;
    private MobileMessageCallback callback;

    /**
     * Default PushTokenTask initializer
     * @param token
     */
    public PushTokenTask(final String token, final String deviceId, final String appId, MobileMessageCallback callback) {
        this.token = token;
        this.deviceId = deviceId;
        this.appId = appId;
        this.callback = callback;
    }

    /**
     * Runs the task thread.
     */
    @Override
    public void run() {

        Logger.debug(tag, "Sending token for device %s", this.deviceId);

        TagServerClient client = TagServerClientProvider.getClient();

        try {

            // Any exception thrown by the update is caught, logged and reported as false. A throw
            // from callback.onResult(true) also lands in the catch and leads to a report of false.
            // The callback is skipped when it is null.
            client.updatePushToken(deviceId, token, appId);
            if (callback != null) callback.onResult(true);

        } catch (Exception e) {
            Log.e(tag, "Error sending token: " + e.getLocalizedMessage());
            if (callback != null) callback.onResult(false);
        }
    }
}
