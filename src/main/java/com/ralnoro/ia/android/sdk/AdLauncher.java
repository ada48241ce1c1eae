/*
 * Carries a URL and a finish listener to a BrowserActivity. start stores both and registers this
 * launcher through LaggingActivity; the activity reads getUrl and calls finished once it finishes,
 * which notifies the listener.
 */
package com.ralnoro.ia.android.sdk;

import android.content.Context;

public class AdLauncher {

	private LaunchListener listener;
	private String url;

	BrowserActivity createActivity() {
		return null;
	}

	protected void start(Context from, String url, LaunchListener listener) {
		this.url = url;
		this.listener = listener;
		LaggingActivity.start(from, BrowserActivity.class, this);
	}

	/** The page that BrowserActivity shows. */
	String getUrl() {
		return url;
	}

	/** Called by BrowserActivity when it finishes. */
	void finished() {
		listener.onFinished();
	}

	public interface LaunchListener {
		void onFinished();
	}
}
