/*
 * Bridges the cast client's track list callback to CastClientController by forwarding each track
 * change to its static callTrackChangeListeners. It also exposes that target as a Kotlin function
 * reference, so equality and hashing depend on the wrapped controller rather than on the forwarder
 * instance.
 */
package com.valsafen.android.internal.cast;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Function;
import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class TrackChangeForwarder implements TrackListListener, FunctionAdapter {
    public final CastClientController controller;

    @Override
    public final void onMediaTracksChanged(List tracks, long[] activeTrackIds) {
        // A null track list or id array is rejected here before any listener runs.
        Intrinsics.checkNotNullParameter(tracks, "p0");
        Intrinsics.checkNotNullParameter(activeTrackIds, "p1");
        CastClientController.callTrackChangeListeners(this.controller, tracks, activeTrackIds);
    }

    @Override
    public final Function getFunctionDelegate() {
        // Builds a fresh reference object on each call. Arity 2 matches the list and id array the
        // method takes.
        return new FunctionReferenceImpl(2, this.controller, CastClientController.class, "callTrackChangeListeners", "callTrackChangeListeners(Ljava/util/List;[J)V", 0);
    }

    public TrackChangeForwarder(CastClientController castClientController) {
        this.controller = castClientController;
    }

    @Override
    public final boolean equals(Object obj) {
        // Any listener that is also a FunctionAdapter can match, so two forwarders around the same
        // controller compare equal and hash alike.
        if ((obj instanceof TrackListListener) && (obj instanceof FunctionAdapter)) {
            return Intrinsics.areEqual(getFunctionDelegate(), ((FunctionAdapter) obj).getFunctionDelegate());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return getFunctionDelegate().hashCode();
    }
}
