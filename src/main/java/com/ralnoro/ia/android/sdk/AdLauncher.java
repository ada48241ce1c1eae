package com.ralnoro.ia.android.sdk;

import android.content.Context;

public class AdLauncher {

	private LaunchListener listener;
	private String placementId;

	BrowserActivity createActivity() {
		return null;
	}

	/**
	 * Stores the arguments, then registers this launcher under the id sent to BrowserActivity.
	 */
	protected void start(Context from, String placementId, LaunchListener listener) {
		this.placementId = placementId;
		this.listener = listener;
		LaggingActivity.start(from, BrowserActivity.class, this);
	}

	/** The page that BrowserActivity shows. */
	String getPlacementId() {
		return placementId;
	}

	/** Called by BrowserActivity when it finishes. */
	void finished() {
		listener.onFinished();
	}

	public interface LaunchListener {
		void onFinished();
	}
}
