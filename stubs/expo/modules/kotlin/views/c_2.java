// Stands in for Expo's ConcreteViewProp under its shrunk name (expo.modules.kotlin.views.c_2): a view prop with its type and setter.
package expo.modules.kotlin.views;

import android.view.View;
import expo.modules.kotlin.types.AnyType;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class c_2<V extends View, P> {
    private final String name;
    private final AnyType type;
    private final Function2<? super V, ? super P, Unit> setter;

    public c_2(String name, AnyType type, Function2<? super V, ? super P, Unit> setter) {
        this.name = name;
        this.type = type;
        this.setter = setter;
    }

    /** Sets the prop from a JavaScript value, checked against its type. */
    @SuppressWarnings("unchecked")
    public void set(View view, Object value) {
        setter.invoke((V) view, (P) type.convert(value));
    }
}
