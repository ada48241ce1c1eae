/*
 * Result callback for a remote media request. When the request completes, it tells the
 * controller's current playback session that it is ready, whatever the result's status.
 */
package com.valsafen.android.internal.cast;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import kotlin.jvm.internal.Intrinsics;

public final class CastSessionLoadCallback implements ResultCallback {
    public final ChromecastPlaybackController owner;

    public CastSessionLoadCallback(ChromecastPlaybackController chromecastPlaybackController) {
        this.owner = chromecastPlaybackController;
    }

    @Override
    public final void onResult(Result result) {
        // The cast and null check only guard the argument. The result is not inspected further, so
        // success and failure lead to the same call.
        Intrinsics.checkNotNullParameter((RemoteMediaClient.MediaChannelResult) result, "it");
        CastSessionHolder playbackSession = this.owner.getPlaybackSession();
        // If the controller holds no session, nothing is notified.
        if (playbackSession != null) {
            playbackSession.onSessionReady();
        }
    }
}
