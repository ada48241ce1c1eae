/*
 * Base view for an ad shown in an MraidView web container that fills its parent. The constructor
 * creates a DelegatingListener and then the container, handing the listener to it. The listener
 * forwards each container callback to the current AdDelegate: the one given to setDelegate while
 * it is still reachable, otherwise the default. loadUrl clears the open and closed flags and the
 * FCID before loading. When the container reports ready, the listener reads the FCID marker from
 * the page HTML, then reports no ad, or runs the subclass's parseContent and reports an error or a
 * successful load.
 */
package com.ralnoro.ia.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;

public abstract class AbstractAd extends RelativeLayout {
    private final String            tag = AbstractAd.class.getSimpleName();
    protected MraidView             webContainer;
    /**
     * Starts out empty, so getDelegate returns defaultDelegate until setDelegate is called.
     * Because the reference is weak, a delegate nobody else holds can be collected, and the
     * default then takes over again.
     */
    protected WeakReference         delegateRef = new WeakReference(null);
    protected AdDelegate            defaultDelegate = new AdDelegate();
    private DelegatingListener      listener;
    private boolean                 ready = false;
    private boolean                 open = false;
    private boolean                 closed = false;
    /**
     * Null after loadUrl until the page reports ready. Then it is 0 for a closed marker, the
     * parsed number when one follows the marker, and -1 when the marker is missing or has no
     * number after it.
     */
    private Integer                 fcid = null;

    public AbstractAd(Context context) {
        super(context);
        initialize(context);
    }

    private void addContent(Context context) {
        // Needs this.listener to be set already, since the container receives the listener when it
        // is built; initialize keeps that order.
        this.webContainer = new MraidView(context, this.listener);
        this.addView(this.webContainer);
    }

    private void initialize(Context context) {
        Log.d(AbstractAd.class.getSimpleName(), "Initializing AbstractAd");
        defaultDelegate = new AdDelegate();
        listener = new DelegatingListener();
        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,  /* width */
                ViewGroup.LayoutParams.FILL_PARENT); /* height */
        this.setLayoutParams(params);
        addContent(context);
    }
    public Activity getActionActivity() {
        return webContainer.getActionActivity();
    }

    /** Returns the delegate given to setDelegate while it is still referenced. Otherwise, returns
     * the default delegate.
     * @return The delegate. */
    public AdDelegate getDelegate() {
        // Reading the reference once into a local means the null check and the return act on the
        // same object, even if collection happens in between.
        AdDelegate delegate = (AdDelegate) delegateRef.get();
        return (delegate != null) ? delegate : defaultDelegate;
    }

    public Activity getParentActivity() {
        return webContainer.getActivity();
    }

    /**
     * @return The WebView that displays the ad.
     */
    public WebView getWebView() {
        return webContainer.webView;
    }

    /** Load the given URL into the ad.
     * @param url The ad URL. */
    public void loadUrl(AdUrl url) {
        // Resets the state left by any earlier page, so onReady recomputes it for the new content.
        closed = false;
        open = false;
        fcid = null;
        webContainer.loadContent(url.toString());
    }

    protected abstract ContentResult parseContent(String content);

    public void setActionInBrowser(boolean actionInBrowser) {
        webContainer.setActionInBrowser(actionInBrowser);
    }

    /** Sets the delegate for the ad. Only a weak reference is kept, so the caller is responsible
     * for retaining the delegate as long as the ad should use it.
     * @param delegate The new delegate. */
    public void setDelegate(AdDelegate delegate) {
        delegateRef = new WeakReference(delegate);
    }

    public void setScale(int factor) {
        webContainer.webView.setInitialScale(factor);
    }

    private class DelegatingListener implements MraidView.MraidDelegate {
        @Override
        public void onReady(MraidView view) {
            String html = view.getInnerHtml();
            // A marker followed by '-' or '0' means no ad. Both flags are set here together, and
            // the no-ad path below skips parseContent.
            closed = html.contains("/FCID=-") || html.contains("/FCID=0");
            open = !closed;
            if (closed) {
                fcid = Integer.valueOf(0);
            } else {
                // Otherwise the number starts right after the six-character marker. The integer
                // format parses the leading digits and ignores the rest, so a page containing
                // '/FCID=42/x' gives 42.
                int index = html.indexOf("/FCID=");

                if (index >= 0) {
                    try {
                        NumberFormat format = NumberFormat.getIntegerInstance();
                        Number fcidNum = format.parse(html.substring(index + 6));
                        fcid = Integer.valueOf(fcidNum.intValue());
                    } catch (Exception e) {
                        // Reached when no number starts right after the marker, which records -1.
                        fcid = Integer.valueOf(-1);
                    }
                } else {
                    fcid = Integer.valueOf(-1);
                }
            }
            // Each ready page produces exactly one delegate callback: onNoAd, onError or onLoaded.
            if (closed) {
                getDelegate().onNoAd(AbstractAd.this);
            } else {
                ContentResult result = parseContent(html);
                if (result != ContentResult.success) {
                    // The enum's ordinal becomes the error code and its name the message, so
                    // noExpectedTags reports code 2. No action type is passed.
                    getDelegate().onError(AbstractAd.this, result.ordinal(), result.toString(), null);
                    return;
                } else {
                    getDelegate().onLoaded(AbstractAd.this);
                }
            }
        }
        /**
         * This and the callbacks below pass container events to the current delegate, with this ad
         * in place of the container. The pairing follows the code as written: the container's
         * shouldOpenUrl asks the delegate's shouldOverrideUrl, and its shouldExpand asks
         * shouldOpenUrl.
         */
        @Override
        public boolean shouldOpenUrl(MraidView view, String url) {
            return getDelegate().shouldOverrideUrl(AbstractAd.this, url);
        }
        @Override
        public boolean shouldExpand(MraidView view, String url) {
            return getDelegate().shouldOpenUrl(AbstractAd.this, url);
        }
        @Override
        public boolean canCloseDefault(MraidView view) {
            return getDelegate().shouldClose(AbstractAd.this);
        }
        @Override
        public void onError(MraidView view, int errorCode, String errorMessage, String actionType) {
            getDelegate().onError(AbstractAd.this, errorCode, errorMessage, actionType);
        }
        @Override
        public boolean shouldAllowResize(MraidView view, Rect desiredPosition) {
            return getDelegate().shouldResize(AbstractAd.this, desiredPosition);
        }
        @Override
        public void onExpandClosed(MraidView view) {
            getDelegate().onExpanded(AbstractAd.this);
        }
        @Override
        public void onClosed(MraidView view) {
            getDelegate().onClosed(AbstractAd.this);
        }
        @Override
        public void onReturnedFromBrowser(MraidView view) {
            getDelegate().onShown(AbstractAd.this);
        }
        @Override
        public void onResizeClosed(MraidView view) {
            getDelegate().onCollapsed(AbstractAd.this);
        }
    }
}
