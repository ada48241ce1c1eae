// Stands in for Expo's AppContext (expo.modules.kotlin.AppContext), the host state a module sees: the React context and the current activity.
package expo.modules.kotlin;

import android.app.Activity;
import android.content.Context;

public class AppContext {
    private final Context reactContext;
    private Activity currentActivity;

    public AppContext(Context reactContext) {
        this.reactContext = reactContext;
    }

    public Context getReactContext() {
        return reactContext;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    /** The current activity; throws when there is none, as Expo's throwingActivity does. */
    public Activity getThrowingActivity() {
        if (currentActivity == null) {
            throw new IllegalStateException("The current activity is no longer available");
        }
        return currentActivity;
    }
}
