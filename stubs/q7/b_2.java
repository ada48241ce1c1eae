// Stands in for the Google Cast SDK's CastContext under its shrunk name: h is getSharedInstance,
// f the session manager, e the merged route selector. CastContext is the class that does the work.
package q7;

import android.content.Context;

import androidx.mediarouter.media.MediaRouteSelector;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;

public abstract class b_2 {
    public static b_2 h(Context context) {
        return CastContext.getSharedInstance(context);
    }

    public abstract SessionManager f();

    public abstract MediaRouteSelector e();
}
