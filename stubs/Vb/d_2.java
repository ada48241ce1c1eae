// Stands in for Expo's EventDispatcher factory with default arguments, under its shrunk name (Vb.d_2).
package Vb;

import android.view.View;
import kotlin.jvm.functions.Function1;

public final class d_2 {
    private d_2() {}

    public static c_2 b(View view, Function1 coalescingKey, int defaults, Object marker) {
        return new c_2();
    }
}
