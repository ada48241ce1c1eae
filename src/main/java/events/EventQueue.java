package events;

import android.database.sqlite.SQLiteException;

import app.task.OfflineEventStoreTask;
import app.task.PostEventsTask;

import com.ralnoro.mkt.mobile.sdk.domain.MobileEvent;
import com.ralnoro.mkt.mobile.sdk.domain.SessionData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import sas.mobile.collector.Collector;
import sas.mobile.collector.SASCollectorImpl;
import sas.mobile.util.Logger;
import storage.OfflineEventStore;

/**
 * The collector's event thread: it waits for queued events and posts each batch with a
 * PostEventsTask. Events that can't be posted go to the offline store, and are sent again after
 * the next successful post. Each event gets the client session index (CSI); the first event of a
 * first session forces a new session on the server and opens the next CSI.
 */
public class EventQueue implements Runnable, PostEventsTask.PostEventsListener {

    private static final String TAG = "EventQueue";

    private static EventQueue instance;

    private final LinkedBlockingQueue<MobileEvent> queue = new LinkedBlockingQueue<>();
    private volatile Thread owner;
    private int csi;

    public static synchronized EventQueue getInstance() {
        if (instance == null) {
            instance = new EventQueue();
        }
        return instance;
    }

    public synchronized void addEvents(List<MobileEvent> events) {
        SessionData session = SASCollectorImpl.getSharedCollector().getSession();
        for (MobileEvent event : events) {
            if (session.isFirstSession() && event.getSessionIndicator() != MobileEvent.SessionIndicator.NO_NEW_SESSION) {
                session.setFirstSession(false);
                event.setSessionIndicator(MobileEvent.SessionIndicator.FORCE_NEW_SESSION);
            }
            if (event.getSessionIndicator() == MobileEvent.SessionIndicator.FORCE_NEW_SESSION) {
                csi++;
            }
            event.setCsi(csi);
        }
        queue.addAll(events);
    }

    @Override
    public void run() {
        owner = Thread.currentThread();
        Logger.debug(TAG, "Event thread started.");
        while (owner == Thread.currentThread()) {
            try {
                MobileEvent first = queue.poll(500, TimeUnit.MILLISECONDS);
                if (first == null) {
                    continue;
                }
                List<MobileEvent> batch = new ArrayList<>();
                batch.add(first);
                queue.drainTo(batch);
                SASCollectorImpl.executeTask(new PostEventsTask(this, batch));
            } catch (InterruptedException e) {
                break;
            }
        }
        Logger.debug(TAG, "Event thread stopped.");
    }

    /** Stops the event thread; events still queued are posted by the next one. */
    public void shutdown() {
        owner = null;
    }

    @Override
    public void onPosted(List events) {
        OfflineEventStore store = OfflineEventStore.getInstance();
        if (store == null || !Collector.getInstance().isInitialized()) {
            return;
        }
        synchronized (store) {
            try {
                store.open();
                List<MobileEvent> stored = store.takeEvents();
                store.close();
                if (!stored.isEmpty()) {
                    Logger.debug(TAG, "Sending %d offline events.", stored.size());
                    queue.addAll(stored);
                }
            } catch (SQLiteException e) {
                Logger.error(TAG, "Error reading offline events: %s", e.getMessage());
            }
        }
    }

    @Override
    public void onPostFailed(List events, Exception error) {
        SASCollectorImpl.executeTask(new OfflineEventStoreTask(events));
    }
}
