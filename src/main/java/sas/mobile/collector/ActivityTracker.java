package sas.mobile.collector;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Follows the app's activities: which one is in front (none while the app is in the background),
 * hands pause and resume on to the message handler and the focus tracker, and records a "focus"
 * event each time the app comes to the foreground, unless focus tracking is disabled.
 */
class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    private WeakReference<Activity> current;
    private final Set<Activity> started = Collections.newSetFromMap(new WeakHashMap<>());

    ActivityTracker(Application application) {
    }

    public Activity getActivity() {
        return current == null ? null : current.get();
    }

    /** Marks the activity as the one in front (resumed) or as gone from the front. */
    public void trackActivity(Activity activity, boolean resumed) {
        if (resumed) {
            current = new WeakReference<>(activity);
            if (!started.contains(activity)) {
                onActivityStarted(activity);
            }
        } else if (getActivity() == activity) {
            current = null;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (started.isEmpty() && !SASCollectorImpl.getSharedCollector().isFocusTrackingDisabled()) {
            SASCollectorImpl.getSharedCollector().enqueueNamedEvent("focus", null);
        }
        started.add(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        trackActivity(activity, true);
        SASCollectorImpl.getSharedCollector().getPushManager().onActivityResumed(activity);
        SASCollectorImpl.getSharedCollector().trackFocus(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        SASCollectorImpl.getSharedCollector().getPushManager().onActivityPaused(activity);
        trackActivity(activity, false);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        started.remove(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
