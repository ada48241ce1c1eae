// Stands in for Expo's ViewManagerDefinition (expo.modules.kotlin.views): how the host creates a module's view, validates its events, sets its props and calls its functions.
package expo.modules.kotlin.views;

import android.content.Context;
import android.view.View;
import expo.modules.kotlin.AppContext;
import expo.modules.kotlin.functions.AsyncFunctionComponent;
import expo.modules.kotlin.viewevent.ViewEventDelegate;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

public class ViewManagerDefinition {
    private final Class<? extends View> viewClass;
    private final Map<String, ConcreteViewProp<?, ?>> props;
    private final Map<String, AsyncFunctionComponent> asyncFunctions;
    private final List<String> events;

    ViewManagerDefinition(Class<? extends View> viewClass, Map<String, ConcreteViewProp<?, ?>> props, Map<String, AsyncFunctionComponent> asyncFunctions, List<String> events) {
        this.viewClass = viewClass;
        this.props = props;
        this.asyncFunctions = asyncFunctions;
        this.events = events;
    }

    public List<String> getEvents() {
        return events;
    }

    /**
     * Creates the view and validates each declared event's delegate, which sends to the listener.
     * The view is a Java class, so its event properties are its fields named event$delegate.
     */
    public View createView(Context context, AppContext appContext, ViewEventDelegate.Listener listener) throws ReflectiveOperationException {
        View view = viewClass.getConstructor(Context.class, AppContext.class).newInstance(context, appContext);
        for (String event : events) {
            Field field = viewClass.getDeclaredField(event + "$delegate");
            field.setAccessible(true);
            ((ViewEventDelegate<?>) field.get(view)).validate(listener);
        }
        return view;
    }

    public void setProp(View view, String name, Object value) {
        props.get(name).set(view, value);
    }

    /** Calls a view function as JavaScript does; the view is its first argument. */
    public Object callFunction(String name, Object... args) {
        return asyncFunctions.get(name).call(args);
    }
}
