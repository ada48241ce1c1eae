// Stand-in for the native core engine's runtime, which the real engine starts once per process
// before any core player or source cacher runs. Here there is nothing to load; it records that it
// was started.
package com.valsafen.android.internal.runtime;

import android.content.Context;

public final class ContentPlayerRuntime {
    private static ContentPlayerRuntime sharedInstance;

    private final Context context;
    private boolean initialized;

    private ContentPlayerRuntime(Context context) {
        this.context = context;
    }

    public static synchronized ContentPlayerRuntime getSharedInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new ContentPlayerRuntime(context.getApplicationContext());
        }
        return sharedInstance;
    }

    public synchronized void initRuntime() {
        initialized = true;
    }

    public synchronized boolean isInitialized() {
        return initialized;
    }
}
