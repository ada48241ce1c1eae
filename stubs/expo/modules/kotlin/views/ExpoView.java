// Stands in for Expo's ExpoView (expo.modules.kotlin.views.ExpoView): the base of a module's native view, built with the host's AppContext.
package expo.modules.kotlin.views;

import android.content.Context;
import android.widget.LinearLayout;
import expo.modules.kotlin.AppContext;

public class ExpoView extends LinearLayout {
    public ExpoView(Context context, AppContext appContext) {
        super(context);
    }
}
