package tasklist;

import com.valsafen.android.api.cache.CachingTask;
import com.valsafen.android.api.event.Event;

/**
 * Fired when a task leaves the caching task list.
 */
public interface RemoveTaskEventData extends Event<RemoveTaskEventData> {
    CachingTask getTask();
}
