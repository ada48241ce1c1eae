package sas

import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import L9.e_2
import L9.g_2
import U9.c_2
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

class SasModule : Module() {
    override fun definition() = ModuleDefinition {
        Name("ExpoSasCore")

        OnCreate {
            if(!e_2.h().o()) {
                e_2.h().n(appContext.o());
            }

            var notificationManager = appContext.reactContext?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager;
            // NotificationChannel exists only from API 26, so older devices skip channel creation
            // and u() is never called there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose id already exists adds no second channel, so running
                // this on every module creation is harmless.
                var notificationChannel = NotificationChannel("sas", "sas",
                    NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel)
                // Passing the channel's own id keeps this value matched to the created channel.
                e_2.h().u(notificationChannel.id);
            }
        }

        Function("enableVerboseLogging") {
            c_2.h(5);
        }

        Function("setAppVersion") {version: String ->
            e_2.h().s(version);
        }

        Function("getSdkVersion") {
            "1.82.2";
        }

        Function("getTagServer") {
            return@Function e_2.h().j()
        }

        Function("getTenantId") {
            return@Function e_2.h().k();
        }

        Function("getAppId") {
            return@Function e_2.h().d();
        }

        Function("resetDeviceId") {
            e_2.h().r();
        }

        Function("getDeviceId") {
            return@Function e_2.h().g();
        }

        // The promise settles only when the callback's a() runs. It never rejects.
        AsyncFunction("attachIdentityAsync") { identity: String, promise: Promise ->
            e_2.h().m(identity, "customer_id",
                    PromiseBoolCallback(promise));
        }

        AsyncFunction("detachIdentityAsync") { promise: Promise ->
            e_2.h().c(PromiseBoolListener(promise));
        }

        Function("registerForMobileMessages") {token: String ->
            e_2.h().q(token);
        }

        Function("trackRouteChange") {url: String ->
            e_2.h().p(url);
        }

        Function("sendEvent") {name: String, parameters: Map<String, String> ->
            e_2.h().a(g_2(name, parameters));
        }

        Function("decorateURL") {url: String ->
            return@Function e_2.h().f(url);
        }
    }

    /**
     * d_2 and b_2 are separate callback types, so each needs its own wrapper even though both
     * resolve a Boolean.
     */
    private class PromiseBoolCallback(private val promise: Promise) : e_2.d_2 {
        override fun a(res: Boolean) {
            promise.resolve(res);
        }
    }

    private class PromiseBoolListener(private val promise: Promise) : e_2.b_2 {
        override fun a(res: Boolean) {
            promise.resolve(res);
        }
    }
}
