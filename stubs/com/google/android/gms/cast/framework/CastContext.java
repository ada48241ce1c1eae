// Stands in for the Google Cast SDK's CastContext: one per process, with the session manager, the
// merged route selector and the cast state, for the one receiver device on this stand-in's network.
package com.google.android.gms.cast.framework;

import android.content.Context;

import androidx.mediarouter.media.MediaRouteSelector;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CastContext {
    private static CastContext sharedInstance;

    private final SessionManager sessionManager = new SessionManager(this);
    private final List<CastStateListener> stateListeners = new CopyOnWriteArrayList<>();
    private final CastDevice device = new CastDevice("Living room receiver");
    private final RemoteMediaClient receiver = new RemoteMediaClient();
    private int castState = CastState.NOT_CONNECTED;

    private CastContext() {
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new CastContext();
        }
        return sharedInstance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public int getCastState() {
        return castState;
    }

    public void addCastStateListener(CastStateListener listener) {
        stateListeners.add(listener);
    }

    public void removeCastStateListener(CastStateListener listener) {
        stateListeners.remove(listener);
    }

    public MediaRouteSelector getMergedSelector() {
        return new MediaRouteSelector();
    }

    /** The receivers the route chooser offers. */
    public CastDevice getDevice() {
        return device;
    }

    /** Connects to the device: the route chooser's pick. */
    public void connect(CastDevice device) {
        sessionManager.startSession(device, receiver);
    }

    void setCastState(int newState) {
        if (castState == newState) {
            return;
        }
        castState = newState;
        for (CastStateListener listener : stateListeners) {
            listener.onCastStateChanged(newState);
        }
    }
}
