package com.ralnoro.ia.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public abstract class LaggingActivity extends Activity {
	private static Map pending = new HashMap();
	private static int nextId = 0;
	/**
	 * Ids count up from 0 per process; the static map keeps a strong reference to each object
	 * until its activity finishes.
	 */
	private static int register(Object obj) {
		int result = nextId;
		nextId++;
		pending.put(result, obj);
		return result;
	}
	/** The object that start registered under this activity's ACTIVITY_ID. */
	protected Object getRegistered() {
		return pending.get(getIntent().getIntExtra("ACTIVITY_ID", -1));
	}
	/** A finished activity drops its object; one destroyed to be recreated keeps it. */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isFinishing()) {
			pending.remove(getIntent().getIntExtra("ACTIVITY_ID", -1));
		}
	}
	protected static void start(Context from, Class activityClass, Object obj) {
		// Checked before registering, so a wrong class leaves the map unchanged.
		if (!LaggingActivity.class.isAssignableFrom(activityClass)) {
			throw new RuntimeException("LaggingActivity.start: activityClass must be a subclass of LaggingActivity.");
		}
		int id = register(obj);
		Intent intent = new Intent(from, activityClass);
		intent.putExtra("ACTIVITY_ID", id);
		from.startActivity(intent);
	}
}
