// Stands in for Expo's ViewDefinitionBuilder (expo.modules.kotlin.views.ViewDefinitionBuilder): collects a view's props, functions and events.
package expo.modules.kotlin.views;

import android.view.View;
import expo.modules.kotlin.functions.AsyncFunctionComponent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;
import kotlin.reflect.KType;

/**
 * Gathers props and async functions, filled through the getters, and event names from Events, then
 * build passes them to ViewManagerDefinition.
 */
public class ViewDefinitionBuilder<T extends View> {
    private final KClass<T> viewClass;
    private final Map<String, ConcreteViewProp<?, ?>> props = new LinkedHashMap<>();
    private final Map<String, AsyncFunctionComponent> asyncFunctions = new LinkedHashMap<>();
    private final List<String> events = new ArrayList<>();

    public ViewDefinitionBuilder(KClass<T> viewClass, KType viewType) {
        this.viewClass = viewClass;
    }

    public Map<String, ConcreteViewProp<?, ?>> getProps() {
        return props;
    }

    public Map<String, AsyncFunctionComponent> getAsyncFunctions() {
        return asyncFunctions;
    }

    public void Events(String... names) {
        events.addAll(Arrays.asList(names));
    }

    /** Builds the view manager. */
    public ViewManagerDefinition build() {
        return new ViewManagerDefinition(JvmClassMappingKt.getJavaClass(viewClass), props, asyncFunctions, events);
    }
}
