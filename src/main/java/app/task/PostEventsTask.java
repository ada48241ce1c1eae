package app.task;

import com.ralnoro.mkt.mobile.sdk.domain.EventList;
import com.ralnoro.mkt.mobile.sdk.domain.MobileEvent;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import sas.mobile.collector.Collector;
import sdk.http.ApiException;
import sdk.http.TagServerClientProvider;
import sdk.http.TagServerClient;
import sas.mobile.util.Logger;

/**
 * Attempts to send a batch of events to the server, grouped by CSI.  If the task is initialized
 * with a listener, the result of each post is reported to it on the thread that runs the task.
 */
public class PostEventsTask extends BaseTask {
    private static final String TAG = "i";
    private PostEventsListener listener;
    private List events;

    public interface PostEventsListener {
        void onPosted(List events);

        void onPostFailed(List events, Exception error);
    }

    /**
     * Public constructor
     *
     * @param eventList        the list of events to be sent
     * @param l                callback listener to receive information on task success / fail
     */
    public PostEventsTask(PostEventsListener l, List eventList) {
        Logger.debug(TAG, "PostEventsTask created.");

        listener = l;
        events = eventList;
    }

    @Override
    public void run() {
        Logger.debug(TAG, "Execute PostEventsTask.");

        // Group events by CSI. Sets of events will be posted from latest
        // to earliest CSI. Each set will be posted serially.
        try {
            // TreeMap keeps CSIs sorted. For events with CSIs 1, 3, 1, 2, the groups are posted in
            // the order 3, 2, 1.
            TreeMap<Integer, EventList> eventMap = new TreeMap<>();

            // A list entry that is not a MobileEvent throws here, which shuts the SDK down below.
            for (MobileEvent event : (List<MobileEvent>) events) {
                EventList eventList = eventMap.get(event.getCsi());
                if (null == eventList) {
                    eventList = new EventList();
                    eventMap.put(event.getCsi(), eventList);
                }
                // Every group gets at least one event, so get(0) below always has an element.
                eventList.add(event);
            }

            Collection<EventList> listOfLists = eventMap.descendingMap().values();
            Iterator<EventList> iterator = listOfLists.iterator();
            while (iterator.hasNext()) {
                EventList eventList = iterator.next();
                TagServerClient client = TagServerClientProvider.getClient();

                Logger.debug(PostEventsTask.class.getSimpleName(), String.format(Locale.getDefault(),
                        "Posting %d events for CSI: %d", eventList.size(), eventList.get(0).getCsi()));
                // Sort the events by date
                Collections.sort(eventList, (event1, event2) -> event1.getEventDateTime().compareTo(event2.getEventDateTime()));

                // The sort above works in place, so the listener receives the group in date order.
                try {

                    client.sendEvents(eventList);

                    if (null != this.listener) {
                        this.listener.onPosted(eventList);
                    }
                } catch (ApiException sdkError) {
                    // An ApiException fails only this group; later groups are still posted.
                    Logger.error(TAG, "Error posting events: %s::%s",
                            sdkError.getClass().getSimpleName(),
                            sdkError.getLocalizedMessage());

                    if (null != this.listener) {
                        this.listener.onPostFailed(eventList, sdkError);
                    }
                }
            }
        } catch (Throwable error) {
            // Any other failure stops the remaining groups and shuts the SDK down.
            Logger.exception(error, TAG, "Error in background task: " + error.getLocalizedMessage());
            // Shut down the SDK on error
            Collector.getInstance().shutdown();
        }
    }
}
