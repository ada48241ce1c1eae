/*
 * Asks the tag server to delete the device, scoped by the acrossChannels flag. It can then restart
 * the session by marking the next session as first and queueing a focus event that forces a new
 * session. Finally it reports the outcome to the optional callback.
 */
package app.task;

import android.util.Log;

import com.ralnoro.mkt.mobile.sdk.domain.MobileEvent;

import sas.mobile.collector.AppEvent;
import sas.mobile.collector.Collector;
import sas.mobile.collector.SASCollectorImpl;
import sdk.http.TagServerClientProvider;
import sdk.http.TagServerClient;

/**
 * Detaches an identity on the server
 */
public class IdentityDetachTask extends BaseTask {
    private final String TAG = IdentityDetachTask.class.getSimpleName();
    private boolean clearSession;
    private Collector.IdentityCallback callback;
    private String deviceId;
    private boolean acrossChannels;

    public IdentityDetachTask(String deviceId, boolean clearSession, Collector.IdentityCallback callback, boolean acrossChannels) {
        this.callback = callback;
        this.deviceId = deviceId;
        this.clearSession = clearSession;
        this.acrossChannels = acrossChannels;
    }

    @Override
    public void run() {

        TagServerClient requestProvider = TagServerClientProvider.getClient();

        try {
            requestProvider.deleteDevice(deviceId, acrossChannels);

            // The session reset is skipped when deleteDevice throws, when clearSession is false,
            // or when focus tracking is disabled.
            if (clearSession && !SASCollectorImpl.getSharedCollector().isFocusTrackingDisabled()) {
                SASCollectorImpl.getSharedCollector().getSession().setFirstSession(true);
                // Manually generate an event so the session is started
                SASCollectorImpl.getSharedCollector().enqueueEvent(new AppEvent("focus", null), MobileEvent.SessionIndicator.FORCE_NEW_SESSION);
            }

            // Success is reported only after deleteDevice and any session reset have both finished
            // without throwing.
            if (null != callback) {
                callback.onComplete(true);
            }
        } catch (Throwable error) {
            Log.e(TAG, "Error detaching identity: " + error.getLocalizedMessage());

            if (null != callback) {
                callback.onComplete(false);
            }
        }
    }
}
