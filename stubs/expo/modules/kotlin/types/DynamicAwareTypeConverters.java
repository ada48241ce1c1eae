// Stands in for Expo's DynamicAwareTypeConverters: a converter from a JavaScript value, given as a React Native Dynamic or as a plain object, to a Kotlin type.
package expo.modules.kotlin.types;

import com.facebook.react.bridge.Dynamic;
import expo.modules.kotlin.AppContext;
import expo.modules.kotlin.jni.ExpectedType;

public abstract class DynamicAwareTypeConverters<T> {
    private final boolean isOptional;

    public DynamicAwareTypeConverters(boolean isOptional) {
        this.isOptional = isOptional;
    }

    /** The JavaScript types this converter takes. */
    public abstract ExpectedType getCppRequiredTypes();

    /** True when values pass through unconverted. */
    public boolean isTrivial() {
        return true;
    }

    public abstract T convertFromAny(Object value, AppContext appContext) throws Exception;

    public abstract T convertFromDynamic(Dynamic value, AppContext appContext) throws Exception;

    /** How the host converts an argument: null only for an optional type, a Dynamic through convertFromDynamic, any other value through convertFromAny. */
    public T convert(Object value, AppContext appContext) throws Exception {
        if (value == null) {
            if (isOptional) {
                return null;
            }
            throw new NullPointerException("Cannot assign null to a non-optional type");
        }
        return value instanceof Dynamic ? convertFromDynamic((Dynamic) value, appContext) : convertFromAny(value, appContext);
    }
}
