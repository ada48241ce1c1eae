// Stands in for the Google Cast SDK's SessionManager: starts a session on the receiver that the
// route chooser picked (joining what the receiver still plays from an earlier session, as a
// resumed session), ends it, and tells the session listeners and the cast context. d() is the
// current session and c(stopCasting) ends it, under their shrunk names.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.media.i_2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SessionManager {
    private final CastContext castContext;
    private final List<SessionManagerListener<Session>> listeners = new CopyOnWriteArrayList<>();
    private q7.e_2 currentSession;
    private int sessionCount;

    SessionManager(CastContext castContext) {
        this.castContext = castContext;
    }

    public q7.e_2 getCurrentCastSession() {
        return currentSession;
    }

    public Object d() {
        return currentSession;
    }

    public void addSessionManagerListener(SessionManagerListener<Session> listener) {
        listeners.add(listener);
    }

    public void removeSessionManagerListener(SessionManagerListener<Session> listener) {
        listeners.remove(listener);
    }

    void startSession(CastDevice device, i_2 receiver) {
        if (currentSession != null) {
            return;
        }
        boolean resuming = receiver.k() != null;
        q7.e_2 session = new q7.e_2(device, receiver);
        String sessionId = "session-" + (++sessionCount);
        castContext.setCastState(CastState.CONNECTING);
        for (SessionManagerListener<Session> listener : listeners) {
            if (resuming) {
                listener.onSessionResuming(session, sessionId);
            } else {
                listener.onSessionStarting(session);
            }
        }
        currentSession = session;
        castContext.setCastState(CastState.CONNECTED);
        for (SessionManagerListener<Session> listener : listeners) {
            if (resuming) {
                listener.onSessionResumed(session, false);
            } else {
                listener.onSessionStarted(session, sessionId);
            }
        }
    }

    /** endCurrentSession: with stopCasting the receiver app stops and drops its media. */
    public void c(boolean stopCasting) {
        q7.e_2 session = currentSession;
        if (session == null) {
            return;
        }
        for (SessionManagerListener<Session> listener : listeners) {
            listener.onSessionEnding(session);
        }
        currentSession = null;
        castContext.setCastState(CastState.NOT_CONNECTED);
        if (stopCasting) {
            session.v().T();
        }
        for (SessionManagerListener<Session> listener : listeners) {
            listener.onSessionEnded(session, 0);
        }
    }
}
