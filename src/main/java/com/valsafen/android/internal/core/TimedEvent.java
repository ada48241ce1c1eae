package com.valsafen.android.internal.core;

import com.valsafen.android.api.event.EventType;

import java.util.Date;

/**
 * Holds the type of an event and the time it happened.
 *
 * @param <E> the event type
 */
public abstract class TimedEvent<E> {
    private final EventType<E> type;
    private final Date date;

    public TimedEvent(EventType<E> type, Date date) {
        this.type = type;
        this.date = date;
    }

    public EventType<E> getType() {
        return type;
    }

    public Date getDate() {
        return date;
    }
}
