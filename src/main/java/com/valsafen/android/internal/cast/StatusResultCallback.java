/*
 * Reports whether a remote media request succeeded by passing the boolean status to the status
 * handler held by the CastSessionHolder.
 */
package com.valsafen.android.internal.cast;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import kotlin.jvm.internal.Intrinsics;

public final class StatusResultCallback implements ResultCallback {
    public final CastSessionHolder owner;

    public StatusResultCallback(CastSessionHolder castSessionHolder) {
        this.owner = castSessionHolder;
    }

    @Override
    public final void onResult(Result result) {
        Result channelResult = (RemoteMediaClient.MediaChannelResult) result;
        Intrinsics.checkNotNullParameter(channelResult, "it");
        // A null or wrong-typed result fails before the handler is reached. Otherwise the handler
        // gets true only when the status is success.
        CastSessionHolder.getStatusHandler(this.owner).onStatus(channelResult.getStatus().isSuccess());
    }
}
