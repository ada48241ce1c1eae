// Stands in for Expo's ExpectedType (expo.modules.kotlin.jni.ExpectedType): the JavaScript value types that a converter accepts.
package expo.modules.kotlin.jni;

import Jb.a_2;
import java.util.Arrays;

public class ExpectedType {
    private final a_2[] types;

    public ExpectedType(a_2... types) {
        this.types = types;
    }

    @Override
    public String toString() {
        return Arrays.toString(types);
    }
}
