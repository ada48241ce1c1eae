// Stands in for Expo's ViewEventDelegate (expo.modules.kotlin.viewevent.ViewEventDelegate): gives a view's event callback once the host has validated the event.
package expo.modules.kotlin.viewevent;

import android.view.View;
import kotlin.reflect.KProperty;

public class ViewEventDelegate<T> {
    private Listener listener;

    /** Called by the host for each event name the view definition declares. */
    public void validate(Listener listener) {
        this.listener = listener;
    }

    public ViewEventCallback<T> getValue(View thisRef, KProperty<?> property) {
        if (listener == null) {
            throw new IllegalStateException("You have to export '" + property.getName() + "' property as an event in the View component");
        }
        return payload -> listener.onEvent(thisRef, property.getName(), payload);
    }

    /** Where the host's events go: to JavaScript, in React Native. */
    public interface Listener {
        void onEvent(View view, String name, Object payload);
    }
}
