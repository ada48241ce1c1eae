/*
 * Writes a list of events into the offline event store. Opening, storing and closing run while
 * holding the store instance's monitor, so other code synchronized on the same instance cannot run
 * in between.
 */
package app.task;

import android.database.sqlite.SQLiteException;

import java.util.List;

import storage.OfflineEventStore;
import sas.mobile.util.Logger;

/**
 * Stores a list of offline events to the local database
 */
public class OfflineEventStoreTask extends BaseTask {
    private static final String TAG = "h";

    private List events;

    public OfflineEventStoreTask(List eventList) {
        events = eventList;
    }

    @Override
    public void run() {
        OfflineEventStore instance = OfflineEventStore.getInstance();
        // A null store means initialization failed, and the events are dropped with a warning.
        if (null == instance) {
            Logger.warn(TAG, "Offline event storage initialization failure.");
            return;
        }

        synchronized (instance) {
            try {
                instance.open();
                instance.storeEvents(events);
            } catch (SQLiteException error) {
                Logger.error(TAG, "Error writing events to offline DB (%s): %s",
                        error.getClass().getSimpleName(), error.getMessage());
            } catch (Throwable error) {
                Logger.error(TAG, "Error persisting offline events.");
            } finally {
                // Close runs even when open or storeEvents throws, so the store is never left
                // open.
                instance.close();
            }
        }
    }
}
