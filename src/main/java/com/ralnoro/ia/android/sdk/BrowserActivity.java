/*
 * Full-screen WebView with JavaScript on that loads the URL of the AdLauncher registered for this
 * activity, and tells the launcher when the activity finishes.
 */
package com.ralnoro.ia.android.sdk;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BrowserActivity  extends LaggingActivity {
    private AdLauncher launcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        launcher = (AdLauncher) getRegistered();
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(launcher.getUrl());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a real finish notifies the launcher; a destruction followed by recreation does not.
        if (isFinishing()) {
            launcher.finished();
        }
    }
}
