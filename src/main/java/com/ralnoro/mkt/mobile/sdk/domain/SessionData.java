package com.ralnoro.mkt.mobile.sdk.domain;

import java.util.UUID;

/**
 * The collector's session state. The session ID and the timeouts come from the tag server's
 * session cookie; a session times out after sessionTimeout ms without a new cookie, or sessionMax
 * ms after it began.
 */
public class SessionData {

    public static long sessionTimeout = 30 * 60000L;
    public static long sessionMax = 240 * 60000L;

    private String currentSessionId;
    private String currentLoadId;
    private long sessionStart;
    private long sessionUpdate;
    private boolean firstSession;
    private int deviceIdSeed;
    private String lastIdentityType;
    private String lastIdentityValue;

    public synchronized String getCurrentSessionId() {
        return currentSessionId;
    }

    /** A new ID starts a new session and load; the same ID only renews the session. */
    public synchronized void setCurrentSessionId(String sessionId) {
        long now = System.currentTimeMillis();
        if (sessionId != null && !sessionId.equals(currentSessionId)) {
            sessionStart = now;
            currentLoadId = UUID.randomUUID().toString();
        }
        currentSessionId = sessionId;
        sessionUpdate = now;
    }

    public synchronized String getCurrentLoadId() {
        return currentLoadId;
    }

    public synchronized boolean isSessionTimeout(long nowMs) {
        return currentSessionId != null
                && (nowMs - sessionUpdate > sessionTimeout || nowMs - sessionStart > sessionMax);
    }

    public synchronized boolean isFirstSession() {
        return firstSession;
    }

    public synchronized void setFirstSession(boolean firstSession) {
        this.firstSession = firstSession;
    }

    public synchronized int getDeviceIdSeed() {
        return deviceIdSeed;
    }

    public synchronized void setDeviceIdSeed(int deviceIdSeed) {
        this.deviceIdSeed = deviceIdSeed;
    }

    /** Ends the session; the first-session flag, the seed and the last identity stay. */
    public synchronized void clear() {
        currentSessionId = null;
        currentLoadId = null;
        sessionStart = 0;
        sessionUpdate = 0;
    }

    public synchronized boolean identityUnchanged(String type, String value) {
        return type != null && value != null && type.equals(lastIdentityType) && value.equals(lastIdentityValue);
    }

    public synchronized void setLastIdentity(String type, String value) {
        lastIdentityType = type;
        lastIdentityValue = value;
    }

    public synchronized void clearLastIdentity() {
        setLastIdentity(null, null);
    }
}
