/*
 * Holds a full-screen flag and tells listeners when it flips. A repeated request in the same
 * direction does nothing, so listeners hear one call per change.
 */
package com.valsafen.android.api.fullscreen;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The full-screen state of a player view, and the listeners told of its changes.
 */
public final class FullScreenManager {
    /**
     * Copy-on-write: each loop walks a snapshot, so listeners may add or remove listeners during a
     * callback.
     */
    private final CopyOnWriteArrayList<FullScreenChangeListener> listeners = new CopyOnWriteArrayList<>();
    private boolean fullScreen;

    public void addFullScreenChangeListener(FullScreenChangeListener listener) {
        // addIfAbsent keeps a listener from being told twice.
        listeners.addIfAbsent(listener);
    }

    public void removeFullScreenChangeListener(FullScreenChangeListener listener) {
        listeners.remove(listener);
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void requestFullScreen() {
        if (fullScreen) return;
        fullScreen = true;
        for (FullScreenChangeListener listener : listeners) listener.onEnterFullScreen();
    }

    public void exitFullScreen() {
        if (!fullScreen) return;
        fullScreen = false;
        for (FullScreenChangeListener listener : listeners) listener.onExitFullScreen();
    }
}
