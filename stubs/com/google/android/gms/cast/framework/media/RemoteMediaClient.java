// Stands in for the Google Cast SDK's RemoteMediaClient: the sender's handle on the receiver's
// media. The receiver itself (its media state) is the subclass i_2, the client's shrunk name.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaError;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public abstract class RemoteMediaClient {

    public abstract MediaInfo k();

    public abstract PendingResult<MediaChannelResult> M(long[] activeTrackIds);

    public interface ProgressListener {
        void onProgressUpdated(long progressMs, long durationMs);
    }

    public interface MediaChannelResult extends Result {
        MediaError a();
    }
}
