package inappmessage;

import android.content.Context;
import android.widget.LinearLayout;

import com.ralnoro.mkt.mobile.sdk.domain.PushData;

/** Base of the views that render an in-app message; it reports closing and actions to its listener. */
public abstract class InAppView extends LinearLayout {

    protected ActionListener listener;

    public InAppView(Context context, PushData pushData, String graphicPath) {
        super(context);
    }

    public void setInAppActionListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * Views report onClosed and onActionClicked; containers and the handler take them as
     * onDismissed and onInAppAction.
     */
    public interface ActionListener {
        default void onDismissed() {
        }

        default void onInAppAction(InAppView source, String event, String url) {
        }

        default void onClosed() {
            onDismissed();
        }

        default void onActionClicked(InAppView source, String event, String link) {
            onInAppAction(source, event, link);
        }
    }
}
