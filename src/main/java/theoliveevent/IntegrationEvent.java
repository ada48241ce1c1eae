package theoliveevent;

import com.valsafen.android.api.event.Event;

/**
 * An event of the THEOlive integration.
 */
public interface IntegrationEvent extends Event<IntegrationEvent> {
}
