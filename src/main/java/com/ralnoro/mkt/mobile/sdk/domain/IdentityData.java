package com.ralnoro.mkt.mobile.sdk.domain;

import java.util.Map;

/** The body of an identity upload: the identity, the app and load it came from, device variables. */
public class IdentityData {

    private String type;
    private String value;
    private String appId;
    private String loadId;
    private Map variables;

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setLoadId(String loadId) {
        this.loadId = loadId;
    }

    public void setVariables(Map variables) {
        this.variables = variables;
    }
}
