// Stands in for Expo's UseCSSProps under its shrunk name (Wb.b_2): would add the CSS style props to a view definition; this host sets no style props, so it adds none.
package Wb;

import expo.modules.kotlin.views.n_2;

public final class b_2 {
    private b_2() {}

    public static void g(n_2<?> builder) {
    }
}
