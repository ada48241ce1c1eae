/*
 * Result callback that calls onSessionReady on its CastSessionHolder as soon as a remote media
 * request completes, whether or not the status reports success.
 */
package com.valsafen.android.internal.cast;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import kotlin.jvm.internal.Intrinsics;

public final class CastSessionReadyCallback implements ResultCallback {
    public final CastSessionHolder owner;

    public CastSessionReadyCallback(CastSessionHolder castSessionHolder) {
        this.owner = castSessionHolder;
    }

    @Override
    public final void onResult(Result result) {
        // A null result, or one that is not a MediaChannelResult, throws here before the holder is
        // told.
        Intrinsics.checkNotNullParameter((RemoteMediaClient.MediaChannelResult) result, "it");
        this.owner.onSessionReady();
    }
}
