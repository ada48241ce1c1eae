// Stands in for Expo's DynamicAwareTypeConverters under its shrunk name (Qb.w_2): a converter from a JavaScript value, given as a React Native Dynamic or as a plain object, to a Kotlin type.
package Qb;

import com.facebook.react.bridge.Dynamic;
import expo.modules.kotlin.AppContext;
import expo.modules.kotlin.jni.ExpectedType;

public abstract class w_2<T> {
    private final boolean isOptional;

    public w_2(boolean isOptional) {
        this.isOptional = isOptional;
    }

    /** The JavaScript types this converter takes. */
    public abstract ExpectedType b();

    /** True when values pass through unconverted. */
    public boolean c() {
        return true;
    }

    public abstract T e(Object value, AppContext appContext) throws Exception;

    public abstract T f(Dynamic value, AppContext appContext) throws Exception;

    /** How the host converts an argument: null only for an optional type, a Dynamic through f, any other value through e. */
    public T convert(Object value, AppContext appContext) throws Exception {
        if (value == null) {
            if (isOptional) {
                return null;
            }
            throw new NullPointerException("Cannot assign null to a non-optional type");
        }
        return value instanceof Dynamic ? f((Dynamic) value, appContext) : e(value, appContext);
    }
}
