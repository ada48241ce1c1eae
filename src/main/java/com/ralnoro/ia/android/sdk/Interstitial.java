package com.ralnoro.ia.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/** Interstitial advertisement class. Stores a View to be displayed in an interstitial activity. */
public class Interstitial {

    // ----------------
    // -   Fields     -
    // ----------------
    protected ViewGroup         container;
    /**
     * Released in dismiss.
     */
    protected Object            data;
    private ImageView           closeButton;
    /**
     * The close listener is held weakly; when it is absent or collected, defaultListener dismisses
     * the interstitial.
     */
    protected WeakReference         listenerRef = new WeakReference(null);
    protected CloseListener         defaultListener = new CloseListener() {
        @Override
        public void close() {
            dismiss();
        }
    };
    protected boolean                closeEnabled = true;
    protected boolean                showCloseIcon = true;
    public Rect                         bounds = null;
    /**
     * Stored even while nothing is displayed; setOrientation also applies it to a live activity.
     */
    protected int                       orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    private WeakReference               activityRef = new WeakReference(null);
    protected View                      view;
    private Context                     context;

    // --------------------------
    // -   Public Interface     -
    // --------------------------
    public Interstitial(View view, Context context, Object data, CloseListener listener) {
        this.view = view;
        this.context = context;
        this.data = data;
        listenerRef = new WeakReference(listener);
    }

    /**
     * Routes a close request through getListener, so a set listener replaces the default dismiss.
     */
    public void close() {
        getListener().close();
    }

    /** Dismisses the interstitial. */
    public void dismiss() {
        // Does nothing while the interstitial is not displayed.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        container.setVisibility(View.INVISIBLE); // Hide the container before removing the view.
        container.removeView(view);
        activity.finish();
        // Dropping data after finish lets it be collected even if this object outlives the
        // activity.
        data = null;
    }

    /** Called by InterstitialActivity once it shows the view in its container. */
    void attach(Activity activity, ViewGroup container, ImageView closeButton) {
        this.activityRef = new WeakReference(activity);
        this.container = container;
        this.closeButton = closeButton;
    }

    /** Provides the activity on which the interstitial is being displayed.
     * @return The activity, or null if the interstitial is not being displayed. */
    public Activity getActivity() {
        return (Activity) activityRef.get();
    }

    /** Provides the listener for close events. Without a listener, uses interstitial.dismiss().
     * @return The listener. */
    protected CloseListener getListener() {
        CloseListener listener = (CloseListener) listenerRef.get();
        return (listener != null) ? listener : defaultListener;
    }

    /** Updates the close icon based on showCloseIcon and context.
     *  Loads the image from the class loader's resources, or else from the assets of the
     *  context passed to the constructor. */
    protected void updateCloseIcon() {
        // Nothing to update until the interstitial is displayed.
        if (getActivity() == null) {
            return;
        }
        if (this.showCloseIcon) {
            ClassLoader loader = getClass().getClassLoader();
            // The class-loader resource is tried first; the asset with the same file name is used
            // only when that resource is missing.
            InputStream istr = loader.getResourceAsStream("com/ralnoro/ia/android/sdk/res/icons/aim_close.png");
            if (istr != null) {
                try (InputStream in = istr) {
                    closeButton.setImageDrawable(new BitmapDrawable(context.getResources(), in));
                } catch (IOException ex) {
                    // Only closing the stream can fail here, after the icon is set.
                }
            } else {
                try (InputStream is = context.getAssets().open("aim_close.png")) {
                    closeButton.setImageDrawable(new BitmapDrawable(context.getResources(), is));
                } catch (IOException ex) {
                    // A load failure is only logged, and the icon keeps its current image.
                    Log.e("Interstitial", "Error loading resources: " + ex.getMessage(), ex);
                }
            }
        } else {
            closeButton.setImageDrawable(null);
        }
    }

    /** Sets the orientation property when the ad is displayed as an activity.  This is one of the
     * SCREEN_ORIENTATION constants.  By default this is UNSPECIFIED.  If the interstitial is
     * currently displayed, its activity's requested orientation is updated as well.
     * @param orientation One of the SCREEN_ORIENTATION constants.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
        if (getActivity() == null) {
            return;
        }
        getActivity().setRequestedOrientation(orientation);
    }

    /** Shows or hides the close icon.
     * @param showCloseIcon True if the close icon should be shown. */
    protected void setShowCloseIcon(boolean showCloseIcon) {
        this.showCloseIcon = showCloseIcon;
        updateCloseIcon();
    }

    /**
     * Displays the interstitial, unless it is already being displayed.
     */
    public void show() {
        // A live activity reference means it is already on screen, so a second call starts
        // nothing.
        if (getActivity() != null) {
            return;
        }
        // Registers this interstitial with LaggingActivity, which sends its id in the intent.
        LaggingActivity.start(context, InterstitialActivity.class, this);
    }

    // -------------------------------
    // -   Public type definitions    -
    // -------------------------------

    /** Protocol to be implemented by the listener for Interstitial close events. */
    public interface CloseListener {
        public void close();
    }

}
