package com.ralnoro.ia.android.sdk;

import android.graphics.Rect;

/**
 * Base delegate whose callbacks all do nothing and whose should* methods all allow the action.
 * Subclass it and override only what is needed; AbstractAd holds it weakly, so keep a reference
 * elsewhere.
 */
public class AdDelegate {

    /** Called when the ad view reports that it was closed. */
    public void onClosed(AbstractAd ad) {}

    /** Called when the ad view closes a resized state. */
    public void onCollapsed(AbstractAd ad) {}

    /** Called when the ad view closes an expanded state. */
    public void onExpanded(AbstractAd ad) {}

    /** Called when the loaded content shows that no ad is available. */
    public void onNoAd(AbstractAd ad) {}

    /** Called when the ad has been loaded. */
    public void onLoaded(AbstractAd ad) {}

    /** Called when an error occurs
     * @param ad Ad in which the error occurred
     * @param code The code of the error */
    public void onError(AbstractAd ad, int code, String message, String actionType) {}

    /** Called when the ad view returns from the browser. */
    public void onShown(AbstractAd ad) {}

    /* Should* delegate methods: each returns true by default. */
    /** Called to determine whether the ad should close.
     * @return True If the close should take place. */
    public boolean shouldClose(AbstractAd ad) {
        return true;
    }

    /** Called to determine whether the ad should resize.
     * @param ad An ad.
     * @param size The requested resize rectangle.
     * @return True If the ad should resize. */
    public boolean shouldResize(AbstractAd ad, Rect size) {
        return true;
    }

    /** Called to determine whether the ad view should open a URL.
     * @param url The URL that will be loaded. */
    public boolean shouldOpenUrl(AbstractAd ad, String url) {
        return true;
    }

    /** Called to determine if the ad should respond to a URL inside the ad WebView.
     * @param url The URL to respond to.
     * @return True if the ad should continue processing the URL. */
    public boolean shouldOverrideUrl(AbstractAd ad, String url) {
        return true;
    }

}
