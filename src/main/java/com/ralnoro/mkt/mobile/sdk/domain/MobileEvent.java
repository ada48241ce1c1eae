package com.ralnoro.mkt.mobile.sdk.domain;

import java.util.Date;
import java.util.Map;

/** One event as the tag server receives it. */
public class MobileEvent {

    /** Tells the tag server whether this event may, must not, or must start a new session. */
    public enum SessionIndicator { NONE, NO_NEW_SESSION, FORCE_NEW_SESSION }

    private String eventType;
    private Map eventAttributes;
    private SessionIndicator sessionIndicator;
    private Date eventDateTime;
    private String deviceId;
    private String appId;
    private String sessionId;
    private int csi;

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setEventAttributes(Map eventAttributes) {
        this.eventAttributes = eventAttributes;
    }

    public SessionIndicator getSessionIndicator() {
        return sessionIndicator;
    }

    public void setSessionIndicator(SessionIndicator sessionIndicator) {
        this.sessionIndicator = sessionIndicator;
    }

    public Date getEventDateTime() {
        return eventDateTime;
    }

    public void setEventDateTime(Date eventDateTime) {
        this.eventDateTime = eventDateTime;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /** The client session index: it grows by one with each session the client forces. */
    public int getCsi() {
        return csi;
    }

    public void setCsi(int csi) {
        this.csi = csi;
    }
}
