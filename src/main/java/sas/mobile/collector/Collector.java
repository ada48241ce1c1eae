/*
 * Abstract entry point of the collector SDK, with one shared instance per process. getInstance
 * creates that instance on first use as an anonymous subclass of SASCollectorImpl and returns the
 * same object on every later call. The abstract methods declare the collector's operations
 * (identity, events, device id, messaging and configuration), and all of them are implemented in
 * SASCollectorImpl. getServerUrl builds the server base URL from getTagServer. The nested
 * interfaces are the callback types passed into the identity and messaging calls.
 */
package sas.mobile.collector;

import inappmessage.MessagingDelegate;

import android.content.Context;

import java.util.Map;

public abstract class Collector {

    protected static final String TAG = "e";

    /**
     * Assigned only inside getInstance and only while null, so once created it is never replaced.
     */
    private static Collector instance;

    public static Collector getInstance() {
         if (instance == null) {
            // SASCollectorImpl is abstract, so an empty anonymous subclass is needed to create it;
            // its package-private constructor can be reached because this class is in the same
            // package.
            instance = new SASCollectorImpl() {
            };
        }

        return instance;
    }

    /**
     * Package-private, so only classes in this package can extend Collector.
     */
    Collector() {
    }

    /**
     * Does nothing here; SASCollectorImpl.initialize calls it at the end of each of its runs that
     * gets past the null-context and enabled checks.
     */
    public void initialize(Context context){
    };

    public abstract String getApplicationId();
    public abstract void setApplicationVersion(String applicationVersion);
    public abstract String getApplicationVersion();
    public abstract MessagingDelegate getMessagingDelegate();
    public abstract void setMessagingDelegate(MessagingDelegate delegate);
    public abstract boolean handleMobileMessage(Map data);
    public abstract String getTenantId();
    public abstract String getTagServer();
    public abstract void resetDeviceId();
    public abstract String getDeviceId();
    public abstract void identify(String identity, String type, IdentityResultCallback callback);
    public abstract void shutdown();
    public abstract void registerForMobileMessages(String deviceId);
    public abstract void detachIdentity(IdentityCallback callback);
    public abstract boolean isInitialized();
    public abstract String buildUriWithSession(String uri);
    public abstract void addAppEvent(AppEvent event);
    public abstract void addAppEventWithAttributes(String eventName, Map parameters);
    public abstract void trackPage(String url);
    public abstract void setPushNotificationChannelId(String channel);

    /**
     * Base URL of the tag server: tag.server, given https when it names no scheme.
     */
    public String getServerUrl() {
        String tagServer = getTagServer();
        return tagServer == null || tagServer.contains("://") ? tagServer : "https://" + tagServer;
    }

    public interface IdentityCallback {
        public void onResult(boolean status);
        /**
         * The default forwards to onResult, so an implementation only has to supply onResult.
         */
        default void onComplete(boolean status) { onResult(status); }
    }

    public interface IdentityResultCallback {
        public void onResult(boolean status);
        default void onComplete(boolean status) { onResult(status); }
    }

    public interface MobileMessageCallback {
        void onResult(boolean success);
    }

    public interface EventListener {

    }
}
