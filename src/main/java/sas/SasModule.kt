/*
 * Exposes a native collector singleton to JavaScript as the Expo module "ExpoSasCore". When the
 * module is created, it initializes the collector once with the current activity. On API 26 and
 * later it also registers a high-importance notification channel and passes that channel's id to
 * the collector. Each exposed function forwards to the same collector instance. Synchronous
 * functions return the collector's value directly, while the two identity functions hand the
 * collector a small wrapper that resolves the JavaScript promise with a Boolean.
 */
package sas

import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import sas.mobile.collector.AppEvent
import sas.mobile.collector.Collector
import sas.mobile.util.Logger
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

class SasModule : Module() {
    override fun definition() = ModuleDefinition {
        Name("ExpoSasCore")

        OnCreate {
            // This check keeps a repeated module creation from initializing the shared singleton a
            // second time. throwingActivity throws when no activity is attached.
            if(!Collector.getInstance().isInitialized()) {
                Collector.getInstance().initialize(appContext.throwingActivity);
            }

            var notificationManager = appContext.reactContext?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager;
            // NotificationChannel exists only from API 26, so older devices skip channel creation
            // and setPushNotificationChannelId() is never called there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel id and the visible name are both "sas". Creating a channel whose id
                // already exists does not add a duplicate.
                var notificationChannel = NotificationChannel("sas", "sas",
                    NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel)
                // Handing the id to the collector lets its push notifications be posted into this
                // channel.
                Collector.getInstance().setPushNotificationChannelId(notificationChannel.id);
            }
        }

        Function("enableVerboseLogging") {
            // Nothing in this module lowers the level again.
            Logger.setLevel(Logger.TRACE);
        }

        Function("setAppVersion") {version: String ->
            Collector.getInstance().setApplicationVersion(version);
        }

        // This is a fixed literal, not a value read from the collector.
        Function("getSdkVersion") {
            "1.82.2";
        }

        Function("getTagServer") {
            return@Function Collector.getInstance().getTagServer()
        }

        Function("getTenantId") {
            return@Function Collector.getInstance().getTenantId();
        }

        Function("getAppId") {
            return@Function Collector.getInstance().getApplicationId();
        }

        Function("resetDeviceId") {
            Collector.getInstance().resetDeviceId();
        }

        Function("getDeviceId") {
            return@Function Collector.getInstance().getDeviceId();
        }

        // The promise settles only when the callback's onResult() runs. It never rejects.
        AsyncFunction("attachIdentityAsync") { identity: String, promise: Promise ->
            Collector.getInstance().identify(identity, "customer_id",
                    PromiseBoolCallback(promise));
        }

        // The promise settles when the collector calls PromiseBoolListener.onResult(). This path
        // has no rejection either.
        AsyncFunction("detachIdentityAsync") { promise: Promise ->
            Collector.getInstance().detachIdentity(PromiseBoolListener(promise));
        }

        Function("registerForMobileMessages") {token: String ->
            Collector.getInstance().registerForMobileMessages(token);
        }

        Function("trackRouteChange") {url: String ->
            Collector.getInstance().trackPage(url);
        }

        // The parameter map must be string-to-string, so JavaScript callers must stringify
        // non-string values.
        Function("sendEvent") {name: String, parameters: Map<String, String> ->
            Collector.getInstance().addAppEvent(AppEvent(name, parameters));
        }

        // Returns whatever URL the collector builds from the input and its session.
        Function("decorateURL") {url: String ->
            return@Function Collector.getInstance().buildUriWithSession(url);
        }
    }

    /**
     * IdentityResultCallback and IdentityCallback are separate callback types, so each needs its own wrapper even though both
     * resolve a Boolean.
     */
    private class PromiseBoolCallback(private val promise: Promise) : Collector.IdentityResultCallback {
        /**
         * Forwards the collector's Boolean unchanged to JavaScript.
         */
        override fun onResult(res: Boolean) {
            promise.resolve(res);
        }
    }

    private class PromiseBoolListener(private val promise: Promise) : Collector.IdentityCallback {
        override fun onResult(res: Boolean) {
            promise.resolve(res);
        }
    }
}
