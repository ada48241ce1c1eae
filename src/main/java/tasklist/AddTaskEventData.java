package tasklist;

import com.valsafen.android.api.cache.CachingTask;
import com.valsafen.android.api.event.Event;

/**
 * Fired when a task joins the caching task list.
 */
public interface AddTaskEventData extends Event<AddTaskEventData> {
    CachingTask getTask();
}
