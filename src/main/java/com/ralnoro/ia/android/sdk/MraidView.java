package com.ralnoro.ia.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Every public operation forwards to the current state in the state field, so the same call can
 * act differently, or do nothing, depending on whether the ad is loading, default, resized,
 * expanded, in the browser or hidden.
 */
public class MraidView extends RelativeLayout {

    /**
     * Permits every request and ignores every event. getDelegate uses it when the weak delegate
     * reference has been cleared, and ChildDelegate extends it so that it only has to override the
     * callbacks it forwards.
     */
    public class DefaultDelegate implements MraidDelegate {

        public boolean canCloseDefault(MraidView mraidView) {
            return true;
        }

        public boolean shouldAllowResize(MraidView mraidView, Rect rect) {
            return true;
        }

        public boolean shouldExpand(MraidView mraidView, String url) {
            return true;
        }

        public boolean shouldOpenUrl(MraidView mraidView, String url) {
            return true;
        }

        public void onError(MraidView mraidView, int errorCode, String description, String failingUrl) {
        }

        public void onClosed(MraidView mraidView) {
        }

        public void onExpandClosed(MraidView mraidView) {
        }

        public void onResizeClosed(MraidView mraidView) {
        }

        public void onReady(MraidView mraidView) {
        }

        public void onReturnedFromBrowser(MraidView mraidView) {
        }
    }

    /**
     * Host app hooks. For the should* and canCloseDefault methods, returning false refuses the
     * action. A refused expand or resize is reported to the script as an error, while a refused
     * open is dropped without any message.
     */
    public interface MraidDelegate {
        boolean canCloseDefault(MraidView mraidView);

        void onClosed(MraidView mraidView);

        void onError(MraidView mraidView, int errorCode, String description, String failingUrl);

        void onExpandClosed(MraidView mraidView);

        void onReady(MraidView mraidView);

        void onResizeClosed(MraidView mraidView);

        void onReturnedFromBrowser(MraidView mraidView);

        boolean shouldAllowResize(MraidView mraidView, Rect rect);

        boolean shouldExpand(MraidView mraidView, String url);

        boolean shouldOpenUrl(MraidView mraidView, String url);
    }

    /**
     * Base for the states that show loaded ad content. Any navigation other than mraid: is sent to
     * open() instead of loading inside the WebView, and closing from these states ends in
     * HiddenState unless a subclass supplies a different next state.
     */
    protected abstract class AdContentState extends BaseViewState {
        private boolean pending = false;
        private String pendingContent;

        protected AdContentState() {
            super();
        }

        /**
         * innerHtml is written by JsBridge.receiveInnerHTML from page script and cleared to ""
         * whenever a LoadingState activates.
         */
        public String getContent() {
            return MraidView.this.innerHtml;
        }

        public void setContent(String content) {
            this.pendingContent = content;
            this.pending = false;
        }

        /**
         * The delegate can veto first. sms and tel links then also need both the static flag and
         * the device telephony feature. Other non-http schemes, and every link when
         * actionInBrowser is set, go to an external VIEW intent. For example, an https link with
         * actionInBrowser false moves the view into BrowserState, but the same link with
         * actionInBrowser true leaves the app.
         */
        public void open(String url) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if (getDelegate().shouldOpenUrl(MraidView.this, url)) {
                if ("sms".equals(scheme)) {
                    if (isSmsEnabled()) {
                        MraidView.this.openExternalUri("open", uri);
                    } else {
                        MraidView.this.reportError("open", "SMS text feature is disabled.");
                    }
                } else if ("tel".equals(scheme)) {
                    if (isTelephoneEnabled()) {
                        MraidView.this.openExternalUri("open", uri);
                    } else {
                        MraidView.this.reportError("open", "Telephone feature is disabled.");
                    }
                } else if (MraidView.this.actionInBrowser || !("http".equals(scheme) || "https".equals(scheme))) {
                    MraidView.this.openExternalUri("open", uri);
                } else {
                    MraidView.this.setState(new BrowserState(url));
                }
            }
        }

        /**
         * Closing ad content leads to "hidden", and HiddenState's next state is itself, so later
         * close calls keep the view hidden.
         */
        protected ViewState getNextState() {
            return new HiddenState();
        }

        /**
         * mraid: URLs are handled by the base class. Every other main navigation is cancelled in
         * the WebView, because true is returned, and handed to open(), so the ad page is never
         * replaced in place.
         */
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
            if (super.shouldOverrideUrlLoading(webView, webResourceRequest)) {
                return true;
            }
            open(webResourceRequest.getUrl().toString());
            return true;
        }
    }


    /**
     * Used only by a child MraidView that ExpandedUrlState builds through loadContentInActivity.
     * The whole child view, not just its WebView, is shown inside an Interstitial.
     */
    protected class ActivityExpandedState extends ExpandedState {
        private final Activity activity;
        /**
         * Held weakly and filled in onActivate. The overrides below dereference it through
         * getDialog, so they act only once the state has been activated.
         */
        private WeakReference dialogRef;

        ActivityExpandedState(Activity activity) {
            super();
            this.activity = activity;
        }

        private Interstitial getDialog() {
            return (Interstitial) this.dialogRef.get();
        }

        public void applyOrientation() {
            getDialog().setOrientation(MraidView.this.requestedOrientation);
        }

        public void close() {
            getDialog().close();
        }

        public void setCustomClose(boolean customClose) {
            getDialog().setShowCloseIcon(!customClose);
        }

        public Activity getHostActivity() {
            return getDialog().getActivity();
        }

        /**
         * The close listener calls BaseViewState.close directly rather than this.close, which
         * would hand the request back to the dialog. That way the isCloseable check and
         * moveToNextState run once. The close icon is shown only when the ad has not asked for
         * custom close, and the orientation is applied before show.
         */
        protected void onActivate(ViewState previousState) {
            Interstitial.CloseListener closer = new Interstitial.CloseListener() {
                public void close() {
                    ActivityExpandedState.super.close();
                }
            };
            Interstitial interstitial = new Interstitial(MraidView.this, previousState.getHostActivity(), closer, closer);
            this.dialogRef = new WeakReference(interstitial);
            interstitial.showCloseIcon = !MraidView.this.customCloseEnabled;
            applyOrientation();
            interstitial.show();
        }

        /**
         * The dialog is dismissed before the state change. onClosed then reaches the child's
         * ChildDelegate, which closes the parent's ExpandedUrlState.
         */
        protected void moveToNextState() {
            getDialog().dismiss();
            super.moveToNextState();
            MraidView.this.getDelegate().onClosed(MraidView.this);
        }
    }

    /**
     * No-op ViewState that is also the WebViewClient. It serves as the initial state and as
     * LoadingState's fallback, and every other state extends it to inherit the mraid.js
     * interception and mraid: command routing.
     */
    protected class BaseViewState extends WebViewClient implements ViewState {
        private boolean activated = false;

        protected BaseViewState() {
        }

        public String getName() {
            return "";
        }

        public void applyOrientation() {
        }

        public String getContent() {
            return null;
        }

        public void close() {
            if (isCloseable()) {
                moveToNextState();
            }
        }

        /**
         * The WebView client is reinstalled on every activation so that page callbacks reach the
         * current state, but onActivate runs only the first time. Returning to a state through
         * ProxyState therefore reattaches it without rebuilding its dialogs or containers.
         */
        public void activate(ViewState previousState) {
            MraidView.this.webView.setWebViewClient(this);
            if (!this.activated) {
                this.activated = true;
                onActivate(previousState);
            }
        }

        public void setContent(String content) {
        }

        public void resize() {
        }

        public Activity getActionActivity() {
            return null;
        }

        public void setDefaultPosition() {
        }

        public void expand(String url) {
        }

        public void open(String url) {
        }

        public void setCustomClose(boolean customClose) {
        }

        /**
         * The constructor creates the WebView with the Activity context, so this cast matches
         * whenever construction took the Activity branch.
         */
        public Activity getHostActivity() {
            return (Activity) MraidView.this.webView.getContext();
        }

        protected void onActivate(ViewState previousState) {
        }

        protected ViewState getNextState() {
            return this;
        }

        /**
         * Going through setState means the next state is activated, geometry is refreshed and the
         * script is told if the state name changed.
         */
        protected void moveToNextState() {
            MraidView.this.setState(getNextState());
        }

        /**
         * handler was created with the no-argument Handler constructor, so it posts to the looper
         * of the thread that constructed this view.
         */
        protected final void postToHandler(Runnable r) {
            MraidView.this.handler.post(r);
        }

        /**
         * Uses the current state's host activity, which for expanded states is the dialog's
         * activity rather than the original one.
         */
        protected final void runOnUiThread(Runnable r) {
            MraidView.this.getActivity().runOnUiThread(r);
        }

        protected boolean isCloseable() {
            return true;
        }

        /**
         * Any request whose URL ends in mraid.js is answered with the bundled script. Returning
         * null, including when loadMraidScript finds nothing, lets the WebView fetch the URL
         * normally.
         */
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return request.getUrl().toString().endsWith("mraid.js") ? MraidView.this.loadMraidScript() : null;
        }

        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri url = request.getUrl();
            if (!url.getScheme().equals("mraid")) {
                return false;
            }
            final String command = url.getHost();
            final List params = url.getPathSegments();
            postToHandler(new Runnable() {
                public void run() {
                    MraidView.this.handleCommand(command, params);
                }
            });
            return true;
        }
    }

    /**
     * Opens an http or https link through AdLauncher and, when the launcher's listener reports
     * that it has finished, returns to the state that was active before. getName reports the
     * wrapped state's name, so setState sees no name change and the script gets no setState for
     * the browser visit.
     */
    protected class BrowserState extends BaseViewState {
        private WeakReference launcherRef;
        private ViewState wrappedState;
        private final String url;

        BrowserState(String url) {
            super();
            this.url = url;
        }

        /**
         * launcherRef is weak, so getLauncher can only reach the launcher while something else
         * still holds it.
         */
        private AdLauncher getLauncher() {
            return (AdLauncher) this.launcherRef.get();
        }

        public String getName() {
            return this.wrappedState.getName();
        }

        /**
         * The launcher is asked to create its activity, but this method itself returns no Activity
         * to the caller.
         */
        public Activity getActionActivity() {
            getLauncher().createActivity();
            return null;
        }

        public Activity getHostActivity() {
            return this.wrappedState.getHostActivity();
        }

        /**
         * The ProxyState is built before setViewable(false), so it captures the viewability from
         * before the browser opened and restores it on return. Meanwhile the script is told the ad
         * is not viewable.
         */
        protected void onActivate(ViewState previousState) {
            this.wrappedState = new ProxyState(previousState);
            AdLauncher launcher = new AdLauncher();
            this.launcherRef = new WeakReference(launcher);
            MraidView.this.setViewable(false);
            AdLauncher.LaunchListener listener = new AdLauncher.LaunchListener() {
                public void onFinished() {
                    BrowserState.this.moveToNextState();
                }
            };
            getLauncher().start(previousState.getHostActivity(), this.url, listener);
        }

        protected ViewState getNextState() {
            return this.wrappedState;
        }

        /**
         * The base step activates the ProxyState, which restores viewability and the earlier
         * state. The delegate is informed only after that.
         */
        protected void moveToNextState() {
            super.moveToNextState();
            MraidView.this.getDelegate().onReturnedFromBrowser(MraidView.this);
        }

        /**
         * close() from the script or the host is ignored while the browser is open. Only the
         * launcher's onFinished leaves this state.
         */
        protected boolean isCloseable() {
            return false;
        }
    }

    /**
     * The state a normal load ends in. Resize moves into ResizedState, and expand comes from
     * ResizableState. Closing needs the delegate's canCloseDefault, leads to HiddenState and
     * reports onClosed.
     */
    protected class DefaultState extends ResizableState {
        protected DefaultState() {
            super();
        }

        public String getName() {
            return "default";
        }

        /**
         * Runs on every activation, including each return through a ProxyState from resized,
         * expanded or browser, so the script gets setDefaultPosition every time the ad is back in
         * place.
         */
        public void activate(ViewState previousState) {
            super.activate(previousState);
            setDefaultPosition();
        }

        public void resize() {
            if (canResize()) {
                MraidView.this.setState(new ResizedState());
            }
        }

        public void setDefaultPosition() {
            MraidView.this.notifyDefaultPosition();
        }

        protected void moveToNextState() {
            super.moveToNextState();
            MraidView.this.getDelegate().onClosed(MraidView.this);
        }

        protected boolean isCloseable() {
            return MraidView.this.getDelegate().canCloseDefault(MraidView.this);
        }
    }

    /**
     * Handles expand with a URL. A separate child MraidView loads that URL into an
     * ActivityExpandedState shown in its own dialog, while this view's WebView stays where it is.
     */
    protected class ExpandedUrlState extends ExpandedState {
        private final MraidDelegate childDelegate = new ChildDelegate();
        private MraidView childView;
        private final String url;
        private ViewState wrapper;

        /**
         * Links the child view's events to the parent. A child error or close closes this expanded
         * state, and the child's open requests are decided by the parent's delegate, which is
         * given the parent view.
         */
        class ChildDelegate extends DefaultDelegate {
            ChildDelegate() {
                super();
            }

            public boolean shouldOpenUrl(MraidView view, String url) {
                return MraidView.this.getDelegate().shouldOpenUrl(MraidView.this, url);
            }

            public void onError(MraidView view, int errorCode, String description, String failingUrl) {
                ExpandedUrlState.this.close();
            }

            /**
             * Tracing the close: the child's ActivityExpandedState reports onClosed after moving
             * to hidden, and closing here calls the child's closeAd again. HiddenState's next
             * state is itself, so that second close reactivates the same state without changing
             * its name and has no visible effect.
             */
            public void onClosed(MraidView view) {
                ExpandedUrlState.this.close();
                MraidView.this.getDelegate().onExpandClosed(MraidView.this);
            }

            public void onReturnedFromBrowser(MraidView view) {
                MraidView.this.getDelegate().onReturnedFromBrowser(MraidView.this);
            }
        }

        ExpandedUrlState(String url) {
            super();
            this.url = url;
        }

        public Activity getHostActivity() {
            return this.childView.getActivity();
        }

        /**
         * The child copies the parent's expand size, custom-close setting and browser setting.
         * isViewable is set on the field directly rather than through setViewable because the
         * child has no script loaded yet to notify.
         */
        public void onActivate(ViewState previousState) {
            this.wrapper = new ProxyState(previousState);
            this.childView = new MraidView(previousState.getHostActivity(), this.childDelegate);
            this.childView.setLayoutParams(createLayoutParams());
            this.childView.setExpandProperties(MraidView.this.expandProperties);
            this.childView.setUseCustomClose(MraidView.this.customCloseEnabled);
            this.childView.actionInBrowser = MraidView.this.actionInBrowser;
            this.childView.isViewable = false;
            this.childView.loadContentInActivity(this.url, previousState.getHostActivity());
        }

        protected ViewState getNextState() {
            return this.wrapper;
        }

        /**
         * The child is closed before returning, so its dialog goes away before the parent's
         * earlier state is reactivated.
         */
        protected void moveToNextState() {
            this.childView.closeAd();
            super.moveToNextState();
        }
    }

    /**
     * Shared by both expanded variants. Resize is always refused while expanded.
     */
    protected abstract class ExpandedState extends AdContentState {
        protected ExpandedState() {
            super();
        }

        public String getName() {
            return "expanded";
        }

        public void resize() {
            MraidView.this.reportError("resize", "Ad is currently expanded.");
        }

        /**
         * When the expand size still matches the screen, the container fills its parent. Otherwise
         * expandProperties is taken as dp and converted with displayHelper.dpToPx.
         */
        protected LayoutParams createLayoutParams() {
            if (MraidView.this.expandMatchesScreen) {
                return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }
            return new LayoutParams(MraidView.this.displayHelper.dpToPx(MraidView.this.expandProperties.width), MraidView.this.displayHelper.dpToPx(MraidView.this.expandProperties.height));
        }
    }

    /**
     * The terminal state after closing ad content. open() is ignored, and close leads back to this
     * same state, so only loadContent brings the ad back.
     */
    protected class HiddenState extends AdContentState {
        public String getName() {
            return "hidden";
        }

        public void open(String url) {
        }

        protected ViewState getNextState() {
            return this;
        }
    }


    /**
     * Lifts the WebView out of this layout into an overlay added to the activity's content view.
     * The overlay is placed by resizeContainerParams, and a close button is placed by
     * closeButtonParams. Both are built by applyResizeProperties.
     */
    protected class ResizedState extends ResizableState {
        private ImageView closeButton;
        private RelativeLayout overlayContainer;
        private RelativeLayout resizeContainer;
        private ViewState wrapper;

        protected ResizedState() {
            super();
        }

        public String getName() {
            return "resized";
        }

        /**
         * A resize while already resized only swaps in the latest layout params. setState is not
         * called, so the state is sent to the script explicitly and it still receives
         * setState('resized').
         */
        public void resize() {
            if (canResize()) {
                this.resizeContainer.setLayoutParams(MraidView.this.resizeContainerParams);
                this.closeButton.setLayoutParams(MraidView.this.closeButtonParams);
                MraidView.this.webView.zoomOut();
                MraidView.this.notifyState();
            }
        }

        /**
         * The WebView has to be detached first because an Android View can have only one parent.
         * Both layout params used here are set in applyResizeProperties in the same branch that
         * makes resizeRect non-empty, and canResize checks resizeRect before this state is
         * entered.
         */
        protected void onActivate(ViewState previousState) {
            this.wrapper = new ProxyState(previousState);
            MraidView.this.detachWebView();
            Activity activity = previousState.getHostActivity();
            this.closeButton = new ImageView(activity);
            this.closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
            this.closeButton.setLayoutParams(MraidView.this.closeButtonParams);
            this.closeButton.setImageDrawable(null);
            this.closeButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    ResizedState.this.close();
                }
            });
            this.resizeContainer = new RelativeLayout(activity);
            this.resizeContainer.setLayoutParams(MraidView.this.resizeContainerParams);
            this.resizeContainer.addView(MraidView.this.webView);
            this.resizeContainer.addView(this.closeButton);
            this.overlayContainer = new RelativeLayout(activity);
            this.overlayContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            this.overlayContainer.addView(this.resizeContainer);
            MraidView.this.displayHelper.getContentView().addView(this.overlayContainer);
            MraidView.this.webView.zoomOut();
        }

        protected ViewState getNextState() {
            return this.wrapper;
        }

        /**
         * The WebView is put back into this layout at full size, which also detaches it from the
         * resize container, before the overlay is removed from the content view. The ProxyState
         * then restores the earlier state.
         */
        protected void moveToNextState() {
            MraidView.this.attachWebView(true);
            MraidView.this.displayHelper.getContentView().removeView(this.overlayContainer);
            super.moveToNextState();
            MraidView.this.getDelegate().onResizeClosed(MraidView.this);
        }
    }

    /**
     * Shared by default and resized. Expand checks the delegate first. handleCommand passes ""
     * when the expand parameter is missing or is one character or shorter, which selects
     * WebViewExpandedState. Any longer value selects ExpandedUrlState.
     */
    protected abstract class ResizableState extends AdContentState {
        protected ResizableState() {
            super();
        }

        public void expand(String url) {
            if (getDelegate().shouldExpand(MraidView.this, url)) {
                if (url == null || url.isEmpty()) {
                    MraidView.this.setState(new WebViewExpandedState());
                } else {
                    MraidView.this.setState(new ExpandedUrlState(url));
                }
                return;
            }
            MraidView.this.reportError("expand", "App disallows expand at this time.");
        }

        /**
         * resizeRect equals the shared empty rect until applyResizeProperties succeeds. It is also
         * reset to empty at the start of every call to that method, so a rejected
         * setResizeProperties leaves resize disabled.
         */
        protected boolean canResize() {
            if (MraidView.this.resizeRect.equals(MraidView.emptyRect)) {
                MraidView.this.reportError("resize", "resizeProperties have not been set.");
                return false;
            } else if (getDelegate().shouldAllowResize(MraidView.this, MraidView.this.resizeRect)) {
                return true;
            } else {
                MraidView.this.reportError("resize", "App disallows resize at this time.");
                return false;
            }
        }
    }

    /**
     * Exposed to page script as SASIA_MRAID. Android calls JavascriptInterface methods on a
     * WebView background thread, not on the UI thread.
     */
    private class JsBridge {
        @JavascriptInterface
        public void receiveJSString(String jsString) {
            MraidView.this.dispatchJsString(jsString);
        }

        @JavascriptInterface
        public void receiveInnerHTML(String html) {
            MraidView.this.innerHtml = html;
        }
    }

    /**
     * Fetches the ad HTML on a separate thread through HtmlLoader and loads it into the WebView.
     * When the page finishes, it moves to the state given at construction: DefaultState for
     * loadContent, or ActivityExpandedState for a child view.
     */
    protected class LoadingState extends BaseViewState implements HtmlLoader.HtmlLoadListener {
        private boolean errorReported = false;
        private HtmlLoader loader;
        private ViewState nextState;
        private final String url;

        LoadingState(String url, ViewState nextState) {
            super();
            this.url = url;
            this.nextState = nextState;
        }

        public String getName() {
            return "loading";
        }

        /**
         * Can be called from the loader thread, so the WebView work is posted to the handler.
         * Empty or null HTML is reported as 999 even if a failure text is present. Non-empty HTML
         * with a failure is reported as 998.
         */
        public void onHtmlLoaded(final String html, final String failure) {
            postToHandler(new Runnable() {
                public void run() {
                    if (html == null || html.isEmpty()) {
                        LoadingState.this.notifyDelegateError(999, "Ad html could not be loaded", LoadingState.this.url);
                    } else if (failure != null) {
                        LoadingState.this.notifyDelegateError(998, failure, LoadingState.this.url);
                    } else {
                        // The base URL sets how relative paths in the ad resolve. With
                        // useAssetBase off there is no base. With it on and no assetBase, the
                        // asset root is used. Otherwise assetBase "/ads" loses its leading slash
                        // and gains a trailing one, becoming the asset root plus "ads/".
                        String baseUrl;
                        if (MraidView.this.useAssetBase) {
                            if (MraidView.this.assetBase == null) {
                                MraidView.this.webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
                            } else {
                                if (MraidView.this.assetBase.startsWith("/")) {
                                    String base = MraidView.this.assetBase.substring(1);
                                    if (base != null) {
                                        baseUrl = "file:///android_asset/" + base;
                                    } else {
                                        baseUrl = "file:///android_asset/";
                                    }
                                } else {
                                    baseUrl = "file:///android_asset/" + MraidView.this.assetBase;
                                }
                                if (!baseUrl.endsWith("/")) {
                                    baseUrl = baseUrl + "/";
                                }
                                MraidView.this.webView.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
                            }
                        } else {
                            MraidView.this.webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                        }
                    }
                }
            });
        }

        /**
         * Resets per-load state. traceCount restarts numbering, and mraidLoaded is set false so
         * executeJs stays silent until the new page's script sends "loaded".
         */
        protected void onActivate(ViewState previousState) {
            MraidView.this.webView.stopLoading();
            MraidView.this.traceCount = 0;
            MraidView.this.mraidLoaded = false;
            MraidView.this.innerHtml = "";
            this.loader = new HtmlLoader(this.url, MraidView.userAgent, this);
            new Thread(this.loader).start();
        }

        protected ViewState getNextState() {
            return new BaseViewState();
        }

        /**
         * The "loaded" command and onPageFinished can arrive in either order. If "loaded" came
         * first, its notifyReady was skipped while the state was "loading", so the notifyReady
         * after setState here sends sdkReady. nextState is cleared so that a second queued run
         * passes null, which setState ignores.
         */
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (!this.errorReported) {
                postToHandler(new Runnable() {
                    public void run() {
                        try {
                            MraidView.this.setState(LoadingState.this.nextState);
                            LoadingState.this.nextState = null;
                            MraidView.this.notifyReady();
                            MraidView.this.getDelegate().onReady(MraidView.this);
                        } catch (Exception e) {
                            Log.w(LoadingState.class.getSimpleName(), "Error processing page finished event: " + e.getClass().getSimpleName() + " " + e.getMessage());
                        }
                    }
                });
            }
        }

        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // A failed sub-resource, such as an image, leaves the page to load.
            if (!this.errorReported && request.isForMainFrame()) {
                // Set before posting so that only the first main-frame error is reported and the
                // later onPageFinished does not move into nextState.
                this.errorReported = true;
                final int errorCode = error.getErrorCode();
                final String description = error.getDescription().toString();
                final String failingUrl = request.getUrl().toString();
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            LoadingState.this.notifyDelegateError(errorCode, description, failingUrl);
                        } catch (Exception e) {
                            Log.w(LoadingState.class.getSimpleName(), "Error processing page error: " + e.getClass().getSimpleName() + " " + e.getMessage());
                        }
                    }
                });
            }
        }

        /**
         * Closing during a load cancels the fetch. The next state is a plain BaseViewState, so the
         * ad ends up blank rather than hidden.
         */
        protected void moveToNextState() {
            if (this.loader != null) {
                this.loader.cancel();
                this.loader = null;
            }
            super.moveToNextState();
        }

        protected void notifyDelegateError(int errorCode, String description, String failingUrl) {
            MraidView.this.getDelegate().onError(MraidView.this, errorCode, description, failingUrl);
        }
    }

    /**
     * Stands in for a state to return to. Its activate never installs it as the WebView client. It
     * restores the viewability captured at construction and at once switches to the wrapped state.
     * Tracing back from "expanded" to "default": the inner setState sees default→default and sends
     * nothing, then the outer setState compares default with expanded and sends
     * setState('default') once.
     */
    protected class ProxyState extends BaseViewState {
        private final ViewState wrapped;
        private final boolean wasViewable;

        ProxyState(ViewState stateToProxy) {
            super();
            this.wrapped = stateToProxy;
            this.wasViewable = MraidView.this.isViewable;
        }

        public String getName() {
            return this.wrapped.getName();
        }

        public void activate(ViewState previousState) {
            MraidView.this.setViewable(this.wasViewable);
            MraidView.this.setState(this.wrapped);
        }

        public Activity getHostActivity() {
            return this.wrapped.getHostActivity();
        }
    }

    /**
     * Each size change recomputes the screen and the WebView position, so the script gets
     * setMaxSize and setPosition updates after layout.
     */
    protected class SizeChangeWebView extends WebView {
        SizeChangeWebView(Activity activity) {
            super(activity);
        }

        protected void onSizeChanged(int w, int h, int ow, int oh) {
            super.onSizeChanged(w, h, ow, oh);
            MraidView.this.updateWebViewRect();
        }
    }

    /**
     * Handles expand without a URL. This view's own WebView is moved into an Interstitial at the
     * size from createLayoutParams. The close path is the same as in ActivityExpandedState.
     */
    protected class WebViewExpandedState extends ExpandedState {
        private WeakReference dialogRef;
        private ViewState wrapper;

        protected WebViewExpandedState() {
            super();
        }

        private Interstitial getDialog() {
            return (Interstitial) this.dialogRef.get();
        }

        public void applyOrientation() {
            getDialog().setOrientation(MraidView.this.requestedOrientation);
        }

        public void close() {
            getDialog().close();
        }

        public void setCustomClose(boolean customClose) {
            getDialog().setShowCloseIcon(!customClose);
        }

        public Activity getHostActivity() {
            return getDialog().getActivity();
        }

        /**
         * The WebView is detached before it is handed to the dialog, because it can have only one
         * parent. The close listener uses BaseViewState.close so that the isCloseable check and
         * moveToNextState run once, instead of going back through the dialog.
         */
        public void onActivate(ViewState previousState) {
            this.wrapper = new ProxyState(previousState);
            MraidView.this.detachWebView();
            MraidView.this.webView.setLayoutParams(createLayoutParams());
            Interstitial.CloseListener closer = new Interstitial.CloseListener() {
                public void close() {
                    WebViewExpandedState.super.close();
                }
            };
            Interstitial interstitial = new Interstitial(MraidView.this.webView, previousState.getHostActivity(), closer, closer);
            this.dialogRef = new WeakReference(interstitial);
            interstitial.showCloseIcon = !MraidView.this.customCloseEnabled;
            applyOrientation();
            interstitial.show();
        }

        protected ViewState getNextState() {
            return this.wrapper;
        }

        /**
         * The WebView is reattached to this layout at full size before the dialog is dismissed.
         * The ProxyState then restores the earlier state and the delegate hears onExpandClosed.
         */
        protected void moveToNextState() {
            MraidView.this.attachWebView(true);
            getDialog().dismiss();
            super.moveToNextState();
            MraidView.this.getDelegate().onExpandClosed(MraidView.this);
        }
    }

    /**
     * Every operation of MraidView forwards to the state in its state field. Implementations
     * decide whether a call acts, reports an error or is ignored.
     */
    protected interface ViewState {
        void activate(ViewState previousState);

        void applyOrientation();

        void close();

        void expand(String url);

        Activity getActionActivity();

        String getContent();

        Activity getHostActivity();

        String getName();

        void open(String url);

        void resize();

        void setContent(String content);

        void setCustomClose(boolean customClose);

        void setDefaultPosition();
    }

    /**
     * Used for expand and screen sizes. sameSize compares both dimensions by value.
     */
    private class Size {
        public int height;
        public int width;

        Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        boolean sameSize(Size other) {
            return this.width == other.width && this.height == other.height;
        }
    }

    /**
     * Static, so these flags apply to every MraidView. SMS and telephone also need the device's
     * telephony feature, and tracingEnabled controls both trace logging and the script's
     * setTracing.
     */
    public static boolean locationEnabled = false;
    public static boolean smsEnabled = true;
    public static boolean telephoneEnabled = true;
    public static boolean tracingEnabled = true;
    public static boolean videoEnabled = false;
    /**
     * Captured from the first WebView ever built and reused by every HtmlLoader.
     */
    private static String userAgent = null;
    private boolean actionInBrowser;
    private String assetBase;
    protected WeakReference activityRef;
    protected DefaultDelegate defaultDelegate = new DefaultDelegate();
    /**
     * Held weakly, so the host has to keep its own reference to its delegate. Otherwise
     * getDelegate falls back to defaultDelegate once the reference is cleared.
     */
    protected WeakReference delegateRef;
    protected ScreenMetrics displayHelper;
    private boolean expandMatchesScreen;
    private Size expandProperties;
    protected Handler handler = new Handler();
    private final boolean hasTelephony;
    protected String innerHtml;
    public boolean isReady = false;
    protected boolean isViewable = true;
    private boolean customCloseEnabled;
    /**
     * A shared sentinel compared with equals. The rectangles start at this value, and notifyReady
     * resets them to it so the next update sees a change and resends size and position.
     */
    private static final Rect emptyRect = new Rect(0, 0, 0, 0);
    private RelativeLayout.LayoutParams closeButtonParams;
    private RelativeLayout.LayoutParams resizeContainerParams;
    private Rect maxSizeRect;
    /**
     * Gates executeJs. It is set by the "loaded" command and cleared when each load starts.
     */
    protected boolean mraidLoaded;
    private Rect resizeRect;
    private Rect screenRect;
    private Size screenSize;
    private int requestedOrientation;
    private ViewState state;
    protected int traceCount;
    private boolean useAssetBase;
    protected WebView webView;
    private Rect webViewRect;

    /**
     * For a non-Activity context only the flags and initial state are set, and the WebView is
     * never created. In the Activity branch the user agent is read after the WebView exists, and
     * attachWebView runs before updateWebViewRect so the WebView's position can be measured.
     */
    public MraidView(Context context, MraidDelegate delegate) {
        super(context);
        mraidLoaded = false;
        screenRect = emptyRect;
        maxSizeRect = emptyRect;
        webViewRect = emptyRect;
        expandMatchesScreen = true;
        customCloseEnabled = false;
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        actionInBrowser = false;
        state = new BaseViewState();
        traceCount = 0;
        if (context instanceof Activity) {
            this.activityRef = new WeakReference(context);
            delegateRef = new WeakReference(delegate);
            displayHelper = new ScreenMetrics((Activity) this.activityRef.get());
            this.webView = new SizeChangeWebView((Activity) this.activityRef.get());
            this.webView.addJavascriptInterface(new JsBridge(), "SASIA_MRAID");
            this.webView.setInitialScale(0);
            this.webView.setHorizontalScrollBarEnabled(false);
            this.webView.setVerticalScrollBarEnabled(false);
            this.webView.getSettings().setJavaScriptEnabled(true);
            this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            this.webView.setBackgroundColor(Color.TRANSPARENT);
            this.webView.setWebChromeClient(new WebChromeClient());
            ((Activity) this.activityRef.get()).getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            if (userAgent == null) {
                userAgent = this.webView.getSettings().getUserAgentString();
            }
            this.hasTelephony = ((Activity) this.activityRef.get()).getPackageManager().hasSystemFeature("android.hardware.telephony");
            setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            attachWebView(false);
            resetResizeRect();
            updateWebViewRect();
            return;
        }
        this.hasTelephony = false;
        Log.e(MraidView.class.getSimpleName(), "Parent context is not an Activity.  Unable to configure Ad content.");
    }

    /**
     * Looks for the script as a classpath resource first, then as an app asset named mraid.js.
     * Returning null lets the WebView fetch the original URL.
     */
    private WebResourceResponse loadMraidScript() {
        InputStream mraidStream = getClass().getClassLoader().getResourceAsStream("com/ralnoro/ia/android/sdk/res/js/mraid.js");
        if (mraidStream == null) {
            try {
                Log.w(MraidView.class.getSimpleName(), "mraid.js not found in classpath, attempting to load from assets.");
                mraidStream = getActivity().getAssets().open("mraid.js");
            } catch (IOException e) {
                Log.e(MraidView.class.getSimpleName(), "Unable to load mraid.js asset: " + e.getLocalizedMessage());
            }
        }
        return mraidStream != null ? new WebResourceResponse("application/javascript", "UTF-8", mraidStream) : null;
    }

    /**
     * Builds a VIEW intent in the browsable category and clears the component and selector, so the
     * URI is resolved as an implicit intent. Any failure is reported to the script under the given
     * command name.
     */
    private void openExternalUri(String command, Uri uri) {
        try {
            Intent i = new Intent("android.intent.action.VIEW", uri);
            i.addCategory(Intent.CATEGORY_BROWSABLE);
            i.setComponent(null);
            i.setSelector(null);
            getActivity().startActivity(i);
        } catch (Exception e) {
            reportError(command, "Exception attempting to open link. Exception=" + e.toString() + " URL=" + uri.toString());
        }
    }

    /**
     * setMaxSize is sent only when the display or content rectangle has changed. While
     * expandMatchesScreen holds, the expand size keeps following the current screen size.
     */
    private void updateScreenSize() {
        Rect displayRect = this.displayHelper.getDisplaySize();
        Rect maxRect = this.displayHelper.getContentSize();
        if (!displayRect.equals(this.screenRect) || !maxRect.equals(this.maxSizeRect)) {
            this.screenRect = displayRect;
            this.screenSize = new Size(this.screenRect.width(), this.screenRect.height());
            this.maxSizeRect = maxRect;
            notifyMaxSize();
        }
        if (this.expandMatchesScreen) {
            setExpandProperties(this.screenSize);
        }
    }

    /**
     * Any parse failure, including null, text such as "12px" or values beyond int range, returns
     * the fallback.
     */
    private int parseIntOr(String value, int defaultValue) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    private void playVideo(String url) {
        openExternalUri("playVideo", Uri.parse(url));
    }

    /**
     * The screen sizes are refreshed first so that setMaxSize goes out before setPosition. A new
     * position also calls the state's setDefaultPosition, which only DefaultState acts on.
     */
    private void updateWebViewRect() {
        updateScreenSize();
        Rect r = this.displayHelper.getRelativeRect(this.webView);
        if (!r.equals(this.webViewRect)) {
            this.webViewRect = r;
            notifyPosition();
            if (this.state != null) {
                this.state.setDefaultPosition();
            }
        }
    }

    private void dispatchJsString(String jsString) {
        if (this.state != null) {
            this.state.setContent(jsString);
        }
    }

    /**
     * "portrait" and "landscape" force a sensor-based orientation. Any other value, such as
     * "none", allows rotation when allowOrientationChange is true and locks otherwise. Expanded
     * states pass the result to their dialog.
     */
    private void applyOrientation(boolean allowOrientationChange, String forceOrientation) {
        if (forceOrientation.equals("portrait")) {
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        } else if (forceOrientation.equals("landscape")) {
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        } else {
            this.requestedOrientation = allowOrientationChange ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_LOCKED;
        }
        if (this.state != null) {
            this.state.applyOrientation();
        }
        updateScreenSize();
    }

    /**
     * r gives the offset and size relative to the WebView's position. For example, a WebView at
     * (10,100) with r at (20,30) and size 320x50 gives newRect (30,130)-(350,180).
     */
    private void applyResizeProperties(Rect r, String position, boolean allowOffScreen) {
        resetResizeRect();
        updateWebViewRect();
        int rLeft = this.webViewRect.left + r.left;
        int rTop = this.webViewRect.top + r.top;
        int rRight = rLeft + r.width();
        int rBottom = rTop + r.height();
        Rect newRect = new Rect(rLeft, rTop, rRight, rBottom);
        if (!allowOffScreen) {
            if (r.width() > this.maxSizeRect.width() || r.height() > this.maxSizeRect.height()) {
                reportError("setResizeProperties", "resizeProperties would make ad larger than the app area.");
                return;
            }
            int xCorrection;
            int yCorrection;
            // shift the ad back inside the app area
            if (!this.maxSizeRect.contains(newRect)) {
                // For example, with maxSizeRect (0,0)-(360,640) and a 320-wide rect at left 300,
                // no left shift is needed, but the right edge 620 exceeds 360. xCorrection becomes
                // -260, moving the rect to (40,…)-(360,…). Top and bottom are handled the same
                // way.
                xCorrection = 0;
                yCorrection = 0;
                if (newRect.left < this.maxSizeRect.left) {
                    xCorrection = this.maxSizeRect.left - newRect.left;
                } else {
                    xCorrection = 0;
                }
                if (newRect.top < this.maxSizeRect.top) {
                    yCorrection = this.maxSizeRect.top - newRect.top;
                } else {
                    yCorrection = 0;
                }
                if (newRect.right + xCorrection > this.maxSizeRect.right) {
                    xCorrection += this.maxSizeRect.right - (newRect.right + xCorrection);
                }
                if (newRect.bottom + yCorrection > this.maxSizeRect.bottom) {
                    yCorrection += this.maxSizeRect.bottom - (newRect.bottom + yCorrection);
                }
                rLeft += xCorrection;
                rTop += yCorrection;
                newRect = new Rect(rLeft, rTop, rLeft + r.width(), rTop + r.height());
            }
        }
        // The close area is a 50 dp square placed inside newRect according to position. For
        // example, "bottom-center" centres it horizontally along the bottom edge. Values that end
        // in neither "left" nor "center" fall to the right, and values that don't start with
        // "bottom" go to the top.
        int closeSize = this.displayHelper.dpToPx(50);
        LayoutParams lp = new LayoutParams(closeSize, closeSize);
        int midWidth = newRect.left + ((newRect.width() - closeSize) / 2);
        int midHeight = newRect.top + ((newRect.height() - closeSize) / 2);
        int leftPos = newRect.left;
        int rightPos = newRect.right - closeSize;
        int topPos = newRect.top;
        int bottomPos = newRect.bottom - closeSize;
        if (position.equals("center")) {
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            leftPos = midWidth;
            topPos = midHeight;
        } else {
            if (position.endsWith("left")) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else if (position.endsWith("center")) {
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                leftPos = midWidth;
            } else {
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                leftPos = rightPos;
            }
            if (position.startsWith("bottom")) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                topPos = bottomPos;
            } else {
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }
        }
        Rect closeRect = new Rect(leftPos, topPos, leftPos + closeSize, topPos + closeSize);
        // Results are committed only after both checks pass. A rejected call leaves resizeRect
        // empty, because it was reset at the start, and keeps the old layout params.
        if (newRect.width() < closeSize || newRect.height() < closeSize) {
            reportError("setResizeProperties", "resizeProperties would make ad smaller than close area.");
        } else if (this.maxSizeRect.contains(closeRect)) {
            this.resizeRect = newRect;
            Rect pxRect = this.displayHelper.rectToPx(this.resizeRect);
            this.resizeContainerParams = new LayoutParams(pxRect.width(), pxRect.height());
            this.resizeContainerParams.leftMargin = pxRect.left;
            this.resizeContainerParams.topMargin = pxRect.top;
            this.closeButtonParams = lp;
        } else {
            reportError("setResizeProperties", "resizeProperties would position close area off screen.");
        }
    }

    private void storePicture(String url) {
        if (!isStorePictureEnabled()) {
            reportError("storePicture", "Picture storage feature is disabled.");
        }
    }

    private boolean isCalendarEnabled() {
        return false;
    }

    private boolean isStorePictureEnabled() {
        return false;
    }

    private void createCalendarEvent(String eventJSON) {
        if (!isCalendarEnabled()) {
            reportError("createCalendarEvent", "Calendar event creation feature is disabled.");
        }
    }

    /**
     * Both the static flag and the device's telephony feature must be present. Without telephony,
     * sms and tel links are refused even if the flag is set.
     */
    private boolean isSmsEnabled() {
        return smsEnabled && this.hasTelephony;
    }

    private boolean isTelephoneEnabled() {
        return telephoneEnabled && this.hasTelephony;
    }

    /**
     * expandMatchesScreen is recomputed on every call. Setting a size equal to the screen size
     * makes the expand size follow the screen again on later updates.
     */
    private void setExpandProperties(Size newSize) {
        this.expandProperties = newSize;
        this.expandMatchesScreen = newSize.sameSize(this.screenSize);
    }

    /**
     * A null state is ignored. The field is assigned before activate so that code running inside
     * activate, including ProxyState's nested setState, sees the new state. The script gets
     * setState only when the state name differs from the previous one.
     */
    private void setState(ViewState newState) {
        if (newState != null) {
            ViewState lastState = this.state;
            this.state = newState;
            newState.activate(lastState);
            updateWebViewRect();
            if (!newState.getName().equals(lastState.getName())) {
                notifyState();
            }
        }
    }

    private void resetResizeRect() {
        this.resizeRect = emptyRect;
    }

    /**
     * Closing first lets the current state take down its overlay or dialog before loading starts.
     * The load then begins whether or not the close was allowed.
     */
    public void loadContent(String url) {
        closeAd();
        setState(new LoadingState(url, new DefaultState()));
    }

    /**
     * Called on the child view that ExpandedUrlState creates, so the loaded page ends up shown in
     * its own dialog.
     */
    protected void loadContentInActivity(String url, Activity activity) {
        setState(new LoadingState(url, new ActivityExpandedState(activity)));
    }

    protected void traceAd(String text) {
        trace("AD", text);
    }

    /**
     * Like every executeJs call, the error is dropped with no message until mraid.js has sent
     * "loaded".
     */
    public void reportError(String function, String text) {
        executeJs("error('" + function + "','" + text + "')");
    }

    protected void executeJs(String jsString) {
        executeJsWithTrace(jsString, true);
    }

    /**
     * For example, setState('default') becomes javascript:window.mraidBridge.setState('default');
     * and is run by loadUrl.
     */
    protected void executeJsWithTrace(String jsString, boolean showTrace) {
        if (this.mraidLoaded) {
            String fullJsString = "window.mraidBridge." + jsString + ";";
            if (showTrace) {
                traceSdk("Called " + fullJsString);
            }
            this.webView.loadUrl("javascript:" + fullJsString);
        }
    }

    protected void traceJs(String text) {
        trace("JS", text);
    }

    protected void notifyMaxSize() {
        executeJs("setMaxSize(" + this.maxSizeRect.width() + "," + this.maxSizeRect.height() + "," + this.screenRect.width() + "," + this.screenRect.height() + ")");
    }

    /**
     * Sent after every command that handleCommand processes, without a trace line.
     */
    protected void notifyExecutionDone() {
        executeJsWithTrace("sdkExecutionDone()", false);
    }

    protected final void traceError(String text) {
        traceSdk("Error: " + text);
    }

    /**
     * Does nothing until the script has loaded and the state has left "loading". maxSizeRect and
     * webViewRect are reset so that updateWebViewRect resends setMaxSize and setPosition before
     * sdkReady. sdkReady receives custom close, isReady, state name, viewability and the four
     * feature flags, in that order.
     */
    protected void notifyReady() {
        if (this.mraidLoaded && this.state != null && !this.state.getName().equals("loading")) {
            this.maxSizeRect = emptyRect;
            this.webViewRect = emptyRect;
            updateWebViewRect();
            executeJs("sdkReady(" + this.customCloseEnabled + "," + this.isReady + ",'" + (this.state == null ? "null-state" : this.state.getName()) + "'," + this.isViewable + "," + isSmsEnabled() + "," + isTelephoneEnabled() + "," + isStorePictureEnabled() + "," + isCalendarEnabled() + ")");
        }
    }

    protected void traceSdk(String text) {
        trace("SDK", text);
    }

    protected void notifyDefaultPosition() {
        executeJs("setDefaultPosition()");
    }

    protected void notifyPosition() {
        executeJs("setPosition(" + this.webViewRect.left + "," + this.webViewRect.top + "," + this.webViewRect.width() + "," + this.webViewRect.height() + ")");
    }

    protected void notifyState() {
        if (this.state != null) {
            executeJs("setState('" + this.state.getName() + "')");
        }
    }

    public void notifyTracing() {
        executeJs("setTracing(" + tracingEnabled + ")");
    }

    protected void notifyViewable() {
        executeJs("setIsViewable(" + this.isViewable + ")");
    }

    /**
     * The count goes up only when tracing is on and restarts with each load. The log tag carries
     * the category, for example MRAID-TRACE-JS.
     */
    protected void trace(String category, String text) {
        if (tracingEnabled) {
            this.traceCount++;
            Log.d("MRAID-TRACE-" + category, String.valueOf(this.traceCount) + ": " + text);
        }
    }

    /**
     * Geometry is refreshed first. The script hears setIsViewable only when the value actually
     * changes.
     */
    public void setViewable(boolean isViewable) {
        updateWebViewRect();
        if (this.isViewable != isViewable) {
            this.isViewable = isViewable;
            notifyViewable();
        }
    }

    public void openUrl(String url) {
        if (this.state != null) {
            this.state.open(url);
        }
    }

    /**
     * Runs on the handler thread for each mraid: URL. Unknown commands are traced, and every
     * command ends with sdkExecutionDone.
     */
    protected void handleCommand(String command, List params) {
        int paramCount = params.size();
        if (command.equals("setExpandProperties")) {
            Size newSize = new Size(0, 0);
            // A missing or non-numeric parameter keeps the current value. For example,
            // ["320","abc"] sets the width to 320 and leaves the height unchanged.
            newSize.width = paramCount < 1 ? this.expandProperties.width : parseIntOr((String) params.get(0), this.expandProperties.width);
            newSize.height = paramCount < 2 ? this.expandProperties.height : parseIntOr((String) params.get(1), this.expandProperties.height);
            boolean newUseCustomClose = paramCount < 3 ? this.customCloseEnabled : "true".equals(params.get(2));
            setExpandProperties(newSize);
            setUseCustomClose(newUseCustomClose);
        } else if (command.equals("expand")) {
            expandAd(paramCount < 1 ? "" : ((String) params.get(0)).length() <= 1 ? "" : Uri.decode((String) params.get(0)));
        } else if (command.equals("setResizeProperties")) {
            // Expects exactly six parameters: left, top, width, height, close position and
            // allow-offscreen. Any other count is ignored. The width and height are turned into
            // right and bottom edges before applyResizeProperties.
            if (paramCount == 6) {
                Rect newRect = new Rect();
                newRect.left = parseIntOr((String) params.get(0), this.resizeRect.left);
                newRect.top = parseIntOr((String) params.get(1), this.resizeRect.top);
                newRect.right = newRect.left + parseIntOr((String) params.get(2), this.resizeRect.width());
                newRect.bottom = newRect.top + parseIntOr((String) params.get(3), this.resizeRect.height());
                applyResizeProperties(newRect, (String) params.get(4), ((String) params.get(5)).equals("true"));
            }
        } else if (command.equals("resize")) {
            resizeAd();
        } else if (command.equals("open")) {
            String url = paramCount == 0 ? "" : Uri.decode((String) params.get(0));
            if (!url.isEmpty()) {
                openUrl(url);
            }
        } else if (command.equals("close")) {
            closeAd();
        } else if (command.equals("setOrientationProperties")) {
            if (paramCount == 2) {
                applyOrientation(((String) params.get(0)).equals("true"), (String) params.get(1));
            }
        } else if (command.equals("useCustomClose")) {
            // A missing parameter turns custom close off.
            setUseCustomClose(paramCount < 1 ? false : "true".equals(params.get(0)));
        } else if (command.equals("playVideo")) {
            String url = paramCount == 0 ? "" : Uri.decode((String) params.get(0));
            if (!url.isEmpty()) {
                playVideo(url);
            }
        } else if (command.equals("storePicture")) {
            String url = paramCount == 0 ? "" : Uri.decode((String) params.get(0));
            if (!url.isEmpty()) {
                storePicture(url);
            }
        } else if (command.equals("createCalendarEvent")) {
            String eventJSON = paramCount == 0 ? "" : Uri.decode((String) params.get(0));
            if (!eventJSON.isEmpty()) {
                createCalendarEvent(eventJSON);
            }
        } else if (command.equals("trace")) {
            traceJs(paramCount == 0 ? "" : Uri.decode((String) params.get(0)));
        } else if (command.equals("traceAd")) {
            traceAd(paramCount == 0 ? "" : Uri.decode((String) params.get(0)));
        } else if (command.equals("loaded")) {
            traceJs("mraid.js loaded");
            // Set before the notifications because executeJs drops every call while mraidLoaded is
            // false.
            this.mraidLoaded = true;
            notifyTracing();
            notifyReady();
        } else {
            traceError("Received unrecognized command: " + command);
        }
        notifyExecutionDone();
    }

    protected final void detachWebView() {
        ViewGroup parent = (ViewGroup) this.webView.getParent();
        if (parent != null) {
            parent.removeView(this.webView);
        }
    }

    protected void resizeAd() {
        if (this.state != null) {
            this.state.resize();
        }
    }

    /**
     * Detaching first lets this work whether the WebView currently sits in this layout, a resize
     * container or a dialog.
     */
    protected final void attachWebView(boolean full) {
        detachWebView();
        if (full) {
            this.webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        addView(this.webView);
    }

    public Activity getActionActivity() {
        if (this.state != null) {
            return this.state.getActionActivity();
        }
        return null;
    }

    /**
     * Expanded and browser states report their dialog's or wrapped state's activity, so the result
     * can differ from the Activity the view was built with.
     */
    protected Activity getActivity() {
        if (this.state != null) {
            return this.state.getHostActivity();
        }
        return null;
    }

    protected MraidDelegate getDelegate() {
        MraidDelegate delegate = (MraidDelegate) this.delegateRef.get();
        return delegate == null ? this.defaultDelegate : delegate;
    }

    public void setActionInBrowser(boolean use) {
        this.actionInBrowser = use;
    }

    public void setScale(int scale) {
        this.webView.setInitialScale(scale);
    }

    /**
     * The value is stored for dialogs created later. An expanded state also updates the close icon
     * on its open dialog right away.
     */
    protected void setUseCustomClose(boolean customClose) {
        this.customCloseEnabled = customClose;
        if (this.state != null) {
            this.state.setCustomClose(customClose);
        }
    }

    public void closeAd() {
        if (this.state != null) {
            this.state.close();
        }
    }

    protected void expandAd(String url) {
        if (this.state != null) {
            this.state.expand(url);
        }
    }

    /**
     * Content states return the HTML last sent by receiveInnerHTML. Loading, base and proxy states
     * return null.
     */
    public String getInnerHtml() {
        if (this.state != null) {
            return this.state.getContent();
        }
        return null;
    }
}
