package com.ralnoro.mkt.mobile.sdk.domain;

/** The tag server's answer for an ad spot: the URL of the ad to show. */
public class AdRequestRedirect {

    private String url;

    public String getUrl() {
        return url;
    }
}
