/*
 * Sends tagged messages to android.util.Log at debug, info, warning, error and verbose levels, but
 * only when the constant IS_LOGGING_ENABLED is true; it is false, so every gated method does
 * nothing. The static overloads take a finished string, so the caller builds it even when nothing
 * is logged. The instance overloads, called through INSTANCE, take a Function0 supplier and run it
 * only inside the guard, and some also pass a Throwable. The string constants are per-feature
 * tags, and printDeviceSpecification is the one method that logs regardless of the flag.
 */
package com.valsafen.android.internal.util2;

import android.util.Log;

import android.text.TextUtils;
import kotlin.jvm.functions.Function0;

public final class TheoLogger {

    /**
     * A static final constant, so every guarded Log call below is unreachable and no message
     * supplier is ever invoked; setting it to true turns on all five levels at once.
     */
    public static final boolean IS_LOGGING_ENABLED = false;

    /**
     * Every tag shares the "THEO_" prefix, so a single logcat filter on that prefix catches output
     * from every feature.
     */
    public final static String ContentPlayer = "THEO_ContentPlayer";
    public final static String Fullscreen = "THEO_Fullscreen";
    public final static String Media3 = "THEO_Media3";
    public final static String GoogleIMA = "THEO_GoogleIMA";
    public final static String GoogleDAI = "THEO_GoogleDAI";
    public final static String MediaTailor = "THEO_MediaTailor";
    public final static String Chromecast = "THEO_Chromecast";
    public final static String THEOAds = "THEO_THEOAds";
    public final static String Cache = "THEO_Cache";
    public final static String HTTP = "THEO_HTTP";
    public final static String Millicast = "THEO_Millicast";
    public final static String TheoLive = "THEO_Live";
    public final static String PictureInPicture = "THEO_PictureInPicture";
    public final static String License = "THEO_License";

    /**
     * The supplier-based overloads are instance methods, so callers reach them through this shared
     * instance.
     */
    public static final TheoLogger INSTANCE = new TheoLogger();

    /**
     * With logging off, the caller has still paid for building msg before this call returns
     * without doing anything.
     */
    public static final void logDebug(String tag, String msg){
        if (IS_LOGGING_ENABLED){
            Log.d(tag, msg);
        }
    }

    public static final void logInfo(String tag, String msg){
        if (IS_LOGGING_ENABLED){
            Log.i(tag, msg);
        }
    }

    public static final void logWarning(String tag, String msg){
        if (IS_LOGGING_ENABLED){
            Log.w(tag, msg);
        }
    }

    public static final void logError(String tag, String msg){
        if (IS_LOGGING_ENABLED){
            Log.e(tag, msg);
        }
    }

    public static final void logVerbose(String tag, String msg){
        if (IS_LOGGING_ENABLED){
            Log.v(tag, msg);
        }
    }

    /**
     * msg.invoke() runs only after the guard passes, so string building inside the lambda is
     * skipped entirely while logging is off, and runs exactly once per call when it is on.
     */
    public final void logDebug(String tag, Function0<String> msg){
        if (getIS_LOGGING_ENABLED()){
            Log.d(tag, msg.invoke());
        }
    }

    public final void logInfo(String tag, Function0<String> msg){
      if (getIS_LOGGING_ENABLED()){
            Log.i(tag, msg.invoke());
        }
    }

    public final void logWarning(String tag, Function0<String> msg){
      if (getIS_LOGGING_ENABLED()){
            Log.w(tag, msg.invoke());
        }
    }

    public final void logError(String tag, Function0<String> msg){
      if (getIS_LOGGING_ENABLED()){
            Log.e(tag, msg.invoke());
        }
    }

    public final void logVerbose(String tag, Function0<String> msg){
      if (getIS_LOGGING_ENABLED()){
            Log.v(tag, msg.invoke());
        }
    }

    /**
     * The Throwable goes to Log as the third argument, so its stack trace is appended to the
     * entry; the message still comes from the supplier.
     */
    public final void logDebug(String tag, Throwable tr, Function0<String> msg){
      if (getIS_LOGGING_ENABLED()){
            Log.d(tag, msg.invoke(), tr);
        }
    }

    public final void logInfo(String tag, Throwable tr, Function0<String> msg){
      if (getIS_LOGGING_ENABLED()){
            Log.i(tag, msg.invoke(), tr);
        }
    }

    public final void logWarning(String tag, Throwable tr, Function0<String> msg){
      if (getIS_LOGGING_ENABLED()){
            Log.w(tag, msg.invoke(), tr);
        }
    }

    public final void logError(String tag, Throwable tr, Function0<String> msg){
      if (getIS_LOGGING_ENABLED()){
            Log.e(tag, msg.invoke(), tr);
        }
    }

    public final void logVerbose(String tag, Throwable tr, Function0<String> msg){
      if (getIS_LOGGING_ENABLED()){
            Log.v(tag, msg.invoke(), tr);
        }
    }

    /**
     * Not gated by IS_LOGGING_ENABLED, so each call writes one info entry tagged THEO_DeviceInfo.
     */
    public static final void printDeviceSpecification() {
        try {
            StringBuilder info = new StringBuilder();
            // Each property becomes one "NAME: value" line; SUPPORTED_ABIS is joined with ", ",
            // and a null Build field is appended as the text "null".
            info.append("Device Information").append('\n')
            .append("os.version: ").append(System.getProperty("os.version")).append('\n')
            .append("VERSION.SDK_INT (API level): ").append(android.os.Build.VERSION.SDK_INT).append('\n')
            .append("DEVICE: ").append(android.os.Build.DEVICE).append('\n')
            .append("MODEL: ").append(android.os.Build.MODEL).append('\n')
            .append("PRODUCT: ").append(android.os.Build.PRODUCT).append('\n')
            .append("VERSION.RELEASE: ").append(android.os.Build.VERSION.RELEASE).append('\n')
            .append("VERSION.INCREMENTAL: ").append(android.os.Build.VERSION.INCREMENTAL).append('\n')
            .append("BOARD: ").append(android.os.Build.BOARD).append('\n')
            .append("BOOTLOADER: ").append(android.os.Build.BOOTLOADER).append('\n')
            .append("BRAND: ").append(android.os.Build.BRAND).append('\n')
            .append("SUPPORTED_ABIS: ").append(TextUtils.join(", ", android.os.Build.SUPPORTED_ABIS)).append('\n')
            .append("DISPLAY: ").append(android.os.Build.DISPLAY).append('\n')
            .append("FINGERPRINT: ").append(android.os.Build.FINGERPRINT).append('\n')
            .append("HARDWARE: ").append(android.os.Build.HARDWARE).append('\n')
            .append("HOST: ").append(android.os.Build.HOST).append('\n')
            .append("ID: ").append(android.os.Build.ID).append('\n')
            .append("MANUFACTURER: ").append(android.os.Build.MANUFACTURER).append('\n')
            .append("TAGS: ").append(android.os.Build.TAGS).append('\n')
            .append("TIME: ").append(android.os.Build.TIME).append('\n')
            .append("TYPE: ").append(android.os.Build.TYPE).append('\n')
            .append("USER: ").append(android.os.Build.USER).append('\n');


            // The whole report goes out as a single Log.i call, so it appears as one logcat entry
            // instead of one entry per property.
            Log.i("THEO_DeviceInfo", info.toString());
        } catch (Exception e) {
            // A failure is only printed to stderr and is not rethrown, so a caller never sees this
            // method fail.
            e.printStackTrace();
        }
    }

    /**
     * Returns the same constant; the instance overloads check the flag through this getter.
     */
    public final boolean getIS_LOGGING_ENABLED() {
        return IS_LOGGING_ENABLED;
    }
}
