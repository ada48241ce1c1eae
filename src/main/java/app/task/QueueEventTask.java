package app.task;

import com.ralnoro.mkt.mobile.sdk.domain.MobileEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sas.mobile.collector.AppEvent;
import sas.mobile.collector.Collector;
import sas.mobile.collector.SASCollectorImpl;
import events.EventQueue;
import sas.mobile.util.Logger;

/**
 * Creates the MobileEvent objects for the supplied AppEvents and queues them for posting. The
 * session indicator supplied at construction time tells the server whether a new session should
 * be created.
 */
public class QueueEventTask extends BaseTask {
    private final String TAG = QueueEventTask.class.getSimpleName();

    private Date createdAt = null;
    private List events = null;
    private MobileEvent.SessionIndicator sessionIndicator = MobileEvent.SessionIndicator.NONE;

    /**
     * Public constructor
     *
     * @param eventList   the app events to create MobileEvents from
     * @param indicator   the session indicator to set on the created events
     */
    public QueueEventTask(List eventList, MobileEvent.SessionIndicator indicator) {
        // The timestamp is taken at construction, so every event in the batch carries the time it
        // was queued, not the time run() executes.
        createdAt = new Date();
        events = eventList;
        sessionIndicator = indicator;
    }

    protected MobileEvent buildEvent(AppEvent appEvent) {
        // Checked for each event. With an invalid config this returns null and run() skips the
        // event.
        if (!SASCollectorImpl.getSharedCollector().isConfigValid()) {
            Logger.error(TAG, "Configuration is not valid; unable to create event.");
            return null;
        }

        // Construct the MobileEvent based on the supplied AppEvent
        MobileEvent mobileEvent = new MobileEvent();

        // Set the event type to the event name from the app event
        mobileEvent.setEventType(appEvent.getName());
        // Add all of the key/value pairs from the app event to the attributes
        Map eventParams = appEvent.getParameters();
        if (null == eventParams) {
            eventParams = new HashMap();
        }
        // A null from getEntries throws here and ends the whole batch in run().
        List cartItems = appEvent.getEntries();
        if (cartItems.size() > 0) {
            eventParams.put("totalCartItems", "" + cartItems.size());
            int itemIndex = 1;
            // For example, two line items give totalCartItems=2, cartitem.1=sku=A&qty=1 and
            // cartitem.2. Indices start at 1, and pair order follows each map's key iteration.
            for (Map lineItem : (List<Map>) cartItems) {
                StringBuilder item = new StringBuilder();
                String delim = "";
                for (String lineItemKey : (Set<String>) lineItem.keySet()) {
                    // Line item values must be Strings; any other type throws ClassCastException.
                    String lineItemValue = (String) lineItem.get(lineItemKey);
                    item.append(delim);
                    item.append(lineItemKey);
                    item.append("=");
                    item.append(lineItemValue);
                    delim = "&";
                }
                eventParams.put("cartitem." + itemIndex, item.toString());
                itemIndex++;
            }
        }
        mobileEvent.setEventAttributes(eventParams);

        // Set the session indicator so the server knows whether to create a new session
        mobileEvent.setSessionIndicator(sessionIndicator);

        // Specify event date time as the time this task was created
        mobileEvent.setEventDateTime(createdAt);

        mobileEvent.setDeviceId(Collector.getInstance().getDeviceId());
        mobileEvent.setAppId(Collector.getInstance().getApplicationId());

        return mobileEvent;
    }

    @Override
    public void run() {
        try {
            List eventList = new ArrayList();
            // Build a MobileEvent for each of the supplied app events
            for (AppEvent appEvent : (List<AppEvent>) events) {
                MobileEvent mobileEvent = buildEvent(appEvent);
                if (null != mobileEvent) {
                    eventList.add(mobileEvent);
                    Logger.debug(TAG, "Queuing event: %s", appEvent.getName());
                }
            }

            // If there are events, add them to the event queue
            if (eventList.size() > 0) {
                // Only non-null events were collected. If every build failed, nothing is queued.
                EventQueue.getInstance().addEvents(eventList);
            } else {
                Logger.warn(TAG, "No valid events to queue.");
            }
        } catch (Exception err) {
            // Catches Exception only. A failure anywhere in the loop drops every event of the
            // batch.
            Logger.error(TAG, "Error queuing event: %s", err.getMessage());
            Logger.report(TAG, "QueueEventTask", err);
        }
    }
}
