package sas.mobile.collector;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import inappmessage.MessagingDelegate;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Follows the app's activities: which one is in front (none while the app is in the background),
 * hands pause and resume on to the message handler and the focus tracker, and records a "focus"
 * event each time the app comes to the foreground, unless focus tracking is disabled. An activity
 * opened from a push notification records the notification action's event and tells the messaging
 * delegate, once per opening.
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
            Intent intent = activity.getIntent();
            if (intent != null && intent.hasExtra(CollectorIntentService.NOTIFICATION_ACTION_EVENT_ID_EXTRA)) {
                String link = intent.getStringExtra(CollectorIntentService.NOTIFICATION_ACTION_LINK_EXTRA);
                Map attributes = new HashMap();
                attributes.put("creative_id", intent.getStringExtra(CollectorIntentService.NOTIFICATION_CREATIVE_ID_EXTRA));
                attributes.put("task_id", intent.getStringExtra(CollectorIntentService.NOTIFICATION_TASK_ID_EXTRA));
                attributes.put("spot_id", intent.getStringExtra(CollectorIntentService.NOTIFICATION_SPOT_ID_EXTRA));
                attributes.put("event_id", intent.getStringExtra(CollectorIntentService.NOTIFICATION_EVENT_ID_EXTRA));
                attributes.put("uri", link);
                SASCollectorImpl.getSharedCollector().addAppEventWithAttributes(
                        intent.getStringExtra(CollectorIntentService.NOTIFICATION_ACTION_EVENT_ID_EXTRA), attributes);
                // Taken off the intent so that later resumes of this activity record nothing.
                intent.removeExtra(CollectorIntentService.NOTIFICATION_ACTION_EVENT_ID_EXTRA);
                if (SASCollectorImpl.getSharedCollector().getMessagingDelegate() != null) {
                    SASCollectorImpl.getSharedCollector().getMessagingDelegate()
                            .onAction(link, MessagingDelegate.Source.PUSH_NOTIFICATION);
                }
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
