package com.valsafen.android.internal.event;

import com.valsafen.android.api.event.Event;
import com.valsafen.android.api.event.EventType;
import com.valsafen.android.internal.core.TimedEvent;

import java.util.Date;

/**
 * Abstract base implementation for player events.
 *
 * @param <E> the event type
 */
public abstract class AbstractEvent<E extends Event<E>> extends TimedEvent<E> implements Event<E> {

    /**
     * @param eventType Event type.
     * @param timestamp Event timestamp.
     */
    public AbstractEvent(EventType<E> eventType, Date timestamp) {
        // Both values go to TimedEvent unchanged, and this class adds no state of its own.
        super(eventType, timestamp);
    }
}
