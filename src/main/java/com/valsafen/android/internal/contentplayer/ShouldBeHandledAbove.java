/*
 * Throws kotlin.NotImplementedError for ContentPlayer operations that callers above the content
 * player must handle.
 */
package com.valsafen.android.internal.contentplayer;

public final class ShouldBeHandledAbove {
    public static Void throwShouldBeHandledAboveContentPlayer() {
        throw new kotlin.NotImplementedError("Should be handled above the ContentPlayer");
    }
}
