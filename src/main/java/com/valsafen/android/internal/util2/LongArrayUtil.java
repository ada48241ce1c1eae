/*
 * Null-or-empty test for long arrays, treating both cases alike.
 */
package com.valsafen.android.internal.util2;

public final class LongArrayUtil {
    public static boolean isNullOrEmpty(long[] array) {
        return array == null || array.length == 0;
    }
}
