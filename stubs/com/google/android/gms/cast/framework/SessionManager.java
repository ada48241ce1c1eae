// Stands in for the Google Cast SDK's SessionManager: starts a session on the receiver that the
// route chooser picked (joining what the receiver still plays from an earlier session, as a
// resumed session), ends it, and tells the session listeners and the cast context.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SessionManager {
    private final CastContext castContext;
    private final List<SessionManagerListener<Session>> listeners = new CopyOnWriteArrayList<>();
    private CastSession currentSession;
    private int sessionCount;

    SessionManager(CastContext castContext) {
        this.castContext = castContext;
    }

    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    public Session getCurrentSession() {
        return currentSession;
    }

    public void addSessionManagerListener(SessionManagerListener<Session> listener) {
        listeners.add(listener);
    }

    public void removeSessionManagerListener(SessionManagerListener<Session> listener) {
        listeners.remove(listener);
    }

    void startSession(CastDevice device, RemoteMediaClient receiver) {
        if (currentSession != null) {
            return;
        }
        boolean resuming = receiver.getMediaInfo() != null;
        CastSession session = new CastSession(device, receiver);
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

    /** With stopCasting the receiver app stops and drops its media. */
    public void endCurrentSession(boolean stopCasting) {
        CastSession session = currentSession;
        if (session == null) {
            return;
        }
        for (SessionManagerListener<Session> listener : listeners) {
            listener.onSessionEnding(session);
        }
        currentSession = null;
        castContext.setCastState(CastState.NOT_CONNECTED);
        if (stopCasting) {
            session.getRemoteMediaClient().stop();
        }
        for (SessionManagerListener<Session> listener : listeners) {
            listener.onSessionEnded(session, 0);
        }
    }
}
