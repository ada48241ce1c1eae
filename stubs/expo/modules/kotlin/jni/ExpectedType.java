// Stands in for Expo's ExpectedType (expo.modules.kotlin.jni.ExpectedType): the JavaScript value types that a converter accepts.
package expo.modules.kotlin.jni;

import java.util.Arrays;

public class ExpectedType {
    private final CppType[] types;

    public ExpectedType(CppType... types) {
        this.types = types;
    }

    @Override
    public String toString() {
        return Arrays.toString(types);
    }
}
