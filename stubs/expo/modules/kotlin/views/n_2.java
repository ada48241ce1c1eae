// Stands in for Expo's ViewDefinitionBuilder under its shrunk name (expo.modules.kotlin.views.n_2): collects a view's props, functions and events.
package expo.modules.kotlin.views;

import expo.modules.kotlin.functions.AsyncFunctionComponent;
import android.view.View;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;
import kotlin.reflect.KType;

public class n_2<T extends View> {
    private final KClass<T> viewClass;
    private final Map<String, c_2<?, ?>> props = new LinkedHashMap<>();
    private final Map<String, AsyncFunctionComponent> asyncFunctions = new LinkedHashMap<>();
    private final List<String> events = new ArrayList<>();

    public n_2(KClass<T> viewClass, KType viewType) {
        this.viewClass = viewClass;
    }

    /** Props. */
    public Map<String, c_2<?, ?>> g() {
        return props;
    }

    /** AsyncFunctions. */
    public Map<String, AsyncFunctionComponent> f() {
        return asyncFunctions;
    }

    /** Events. */
    public void b(String... names) {
        events.addAll(Arrays.asList(names));
    }

    /** Builds the view manager. */
    public ViewManagerDefinition c() {
        return new ViewManagerDefinition(JvmClassMappingKt.getJavaClass(viewClass), props, asyncFunctions, events);
    }
}
