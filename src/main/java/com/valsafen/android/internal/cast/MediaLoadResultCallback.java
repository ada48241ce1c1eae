/*
 * Handles the outcome of a media load request on the cast device. Success moves the controller's
 * player state to loaded. Failure becomes a CastError with code LOAD_MEDIA_FAILED, reported
 * through the controller's event listener.
 */
package com.valsafen.android.internal.cast;

import com.google.android.gms.cast.MediaError;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.valsafen.android.api.cast.chromecast.CastError;
import com.valsafen.android.api.cast.chromecast.ErrorCode;
import kotlin.jvm.internal.Intrinsics;

public final class MediaLoadResultCallback implements ResultCallback {
    public final ChromecastPlaybackController owner;

    public MediaLoadResultCallback(ChromecastPlaybackController chromecastPlaybackController) {
        this.owner = chromecastPlaybackController;
    }

    @Override
    public final void onResult(Result result) {
        RemoteMediaClient.MediaChannelResult mediaChannelResult = (RemoteMediaClient.MediaChannelResult) result;
        Intrinsics.checkNotNullParameter(mediaChannelResult, "mediaChannelResult");
        // Only the status decides the branch; the media error is read only on failure.
        if (mediaChannelResult.getStatus().isSuccess()) {
            ChromecastPlaybackController.getPlayerState(this.owner).onLoaded();
        } else {
            MediaError mediaError = mediaChannelResult.getMediaError();
            String message;
            // Uses a fixed message when the device sent no MediaError or the error has no reason,
            // so the CastError always carries text.
            if (mediaError == null || (message = mediaError.getReason()) == null) {
                message = "Error while loading";
            }
            CastError castError = new CastError(ErrorCode.LOAD_MEDIA_FAILED, message);
            ChromecastPlaybackController.getEventListener(this.owner).onError(castError);
        }
    }
}
