package com.valsafen.android.internal.cast;

import java.util.List;

/**
 * Routes track list changes into the controller's static callTrackChangeListeners.
 */
public final class TrackChangeForwarder implements TrackListListener, od.l_2 {
    public final CastClientController controller;

    @Override
    public final void onMediaTracksChanged(List p0, long[] p1) {
        od.r_2.h(p0, "p0");
        od.r_2.h(p1, "p1");
        CastClientController.callTrackChangeListeners(this.controller, p0, p1);
    }

    @Override
    public final Zc.g_2 getFunctionDelegate() {
        // A new delegate is made on every call. equals and hashCode depend on it, not on the
        // controller field.
        return new od.o_2(2, this.controller, CastClientController.class, "callTrackChangeListeners", "callTrackChangeListeners(Ljava/util/List;[J)V", 0);
    }

    public TrackChangeForwarder(CastClientController castClientController) {
        this.controller = castClientController;
    }

    @Override
    public final boolean equals(Object obj) {
        // Only objects that implement both interfaces can be equal.
        if ((obj instanceof TrackListListener) && (obj instanceof od.l_2)) {
            return od.r_2.c(getFunctionDelegate(), ((od.l_2) obj).getFunctionDelegate());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return getFunctionDelegate().hashCode();
    }
}
