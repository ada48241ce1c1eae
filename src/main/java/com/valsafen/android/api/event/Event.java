package com.valsafen.android.api.event;

import java.util.Date;

/**
 * An event of the player: its type and the time it happened.
 *
 * @param <E> the event type
 */
public interface Event<E> {
    EventType<E> getType();

    Date getDate();
}
