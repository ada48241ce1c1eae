/*
 * Mutable licence or certificate request that integrations edit in place; method starts as POST,
 * headers as an empty map, body as null.
 */
package com.valsafen.android.api.contentprotection;

import java.util.HashMap;
import java.util.Map;

/**
 * A licence or certificate request that a content-protection integration may change.
 */
public class Request {
    private String url;
    private RequestMethod method = RequestMethod.POST;
    private Map<String, String> headers = new HashMap<>();
    private byte[] body;

    public Request(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public RequestMethod getMethod() {
        return method;
    }

    public void setMethod(RequestMethod method) {
        this.method = method;
    }

    /**
     * Returns the live map, so callers can add headers in place.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        // Copies the map, so later changes to the caller's map do not reach the request; a null
        // map throws NullPointerException.
        this.headers = new HashMap<>(headers);
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }
}
