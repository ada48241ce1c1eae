// Stands in for Expo's ViewEventCallback (expo.modules.kotlin.viewevent.ViewEventCallback): sends one event of a view to JavaScript.
package expo.modules.kotlin.viewevent;

public interface ViewEventCallback<T> {
    void invoke(T payload);
}
