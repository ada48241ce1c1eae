// Stands in for Expo's ConcreteViewProp (expo.modules.kotlin.views.ConcreteViewProp): a view prop with its type and setter.
package expo.modules.kotlin.views;

import android.view.View;
import expo.modules.kotlin.types.AnyType;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class ConcreteViewProp<V extends View, P> {
    private final String name;
    private final AnyType type;
    private final Function2<? super V, ? super P, Unit> setter;

    public ConcreteViewProp(String name, AnyType type, Function2<? super V, ? super P, Unit> setter) {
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
