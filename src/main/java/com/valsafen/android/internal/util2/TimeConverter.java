/*
 * Converts between milliseconds, microseconds and seconds as doubles; the conversions to long
 * truncate toward zero, so 1.0009 seconds becomes 1000 ms.
 */
package com.valsafen.android.internal.util2;

public final class TimeConverter {

    public static final TimeConverter INSTANCE = new TimeConverter();

    public static double msToSeconds(long ms) {
        return ms / (double)1000;
    }

    public static long secondsToMs(double seconds) {
        return (long)(seconds * (double)1000);
    }

    public static long secondsToUs(double seconds) {
        return (long)(seconds * 1000000);
    }

    public static double usToSeconds(long us) {
        return us / (double)1000000;
    }

}
