/*
 * Holds the device ID, push token and app ID of a token update; the fields have setters and no
 * getters.
 */
package com.ralnoro.mkt.mobile.sdk.domain;

/** The body of a push token update. */
public class TokenData {

    private String deviceId;
    private String token;
    private String appId;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
