/*
 * Lets an in-app message fragment be shown, closed and given a listener. The default methods route
 * to the abstract ones: show calls showIn, close calls onClosed, and setInAppActionListener wraps
 * a view listener for setListener.
 */
package inappmessage;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

/** A fragment that shows an in-app message over the activity's content. */
public interface InAppFragment {

    /**
     * Adds no methods; it only types the listener that setListener takes.
     */
    interface ActionListener extends InAppView.ActionListener {
    }

    void showIn(FragmentManager fragmentManager);

    void setListener(ActionListener listener);

    void onShadeTouched();

    void onClosed();

    void setArguments(Bundle arguments);

    default void show(FragmentManager fragmentManager) {
        showIn(fragmentManager);
    }

    default void close() {
        onClosed();
    }

    default void setInAppActionListener(final InAppView.ActionListener listener) {
        // Each of the four callbacks goes straight to the given listener, so its own overrides or
        // its defaults apply, such as onClosed falling through to onDismissed.
        setListener(new ActionListener() {
            @Override
            public void onDismissed() {
                listener.onDismissed();
            }

            @Override
            public void onInAppAction(InAppView source, String event, String url) {
                listener.onInAppAction(source, event, url);
            }

            @Override
            public void onClosed() {
                listener.onClosed();
            }

            @Override
            public void onActionClicked(InAppView source, String event, String link) {
                listener.onActionClicked(source, event, link);
            }
        });
    }
}
