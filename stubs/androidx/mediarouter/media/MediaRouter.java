// Stands in for androidx.mediarouter's MediaRouter: the routes are the cast receivers the Cast
// framework stand-in knows; selecting one starts a cast session on it, unselecting ends the
// session (STOPPED also stops the receiver app).
package androidx.mediarouter.media;

import android.content.Context;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.CastContext;

import java.util.Collections;
import java.util.List;

public final class MediaRouter {
    public static final int UNSELECT_REASON_DISCONNECTED = 1;
    public static final int UNSELECT_REASON_STOPPED = 2;

    private final Context context;

    private MediaRouter(Context context) {
        this.context = context;
    }

    public static MediaRouter getInstance(Context context) {
        return new MediaRouter(context.getApplicationContext());
    }

    public List<RouteInfo> getRoutes() {
        CastContext castContext = CastContext.getSharedInstance(context);
        return Collections.singletonList(new RouteInfo(castContext, castContext.getDevice()));
    }

    public void unselect(int reason) {
        CastContext.getSharedInstance(context).getSessionManager().endCurrentSession(reason == UNSELECT_REASON_STOPPED);
    }

    public static final class RouteInfo {
        private final CastContext castContext;
        private final CastDevice device;

        RouteInfo(CastContext castContext, CastDevice device) {
            this.castContext = castContext;
            this.device = device;
        }

        public String getName() {
            return device.getFriendlyName();
        }

        public void select() {
            castContext.connect(device);
        }
    }
}
