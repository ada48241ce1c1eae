// Stands in for Expo's ExpoView under its shrunk name (expo.modules.kotlin.views.h_2): the base of a module's native view, built with the host's AppContext.
package expo.modules.kotlin.views;

import android.content.Context;
import android.widget.LinearLayout;
import expo.modules.kotlin.AppContext;

public class h_2 extends LinearLayout {
    public h_2(Context context, AppContext appContext) {
        super(context);
    }
}
