/*
 * Builds an ad URL by appending each map entry as a path segment to a base URL, and separately
 * keeps the base reduced to its protocol and host. toString returns the full URL.
 */
package com.ralnoro.ia.android.sdk;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class AdUrl {

    private String baseUrl;
    private String fullUrl;

    public AdUrl(String baseUrl, Map<String, String> params) throws MalformedURLException {
        URL url = new URL(baseUrl);
        // Port, path and query are dropped here, while fullUrl still starts with the whole base
        // string. A malformed base throws before any field is set.
        this.baseUrl = url.getProtocol() + "://" + url.getHost();
        StringBuilder sb = new StringBuilder();
        sb.append(baseUrl);
        appendParams(sb, params);
        this.fullUrl = sb.toString();
    }

    private void appendParams(StringBuilder sb, Map<String, String> dict) {
        if (dict != null) {
           for (Map.Entry<String, String> p : dict.entrySet()) {
               // Each entry adds '/key=value', or just '/key' when the value is null; so {a=1,
               // b=null} appends '/a=1/b', in the map's iteration order and without encoding.
               sb.append("/");
               sb.append(p.getKey());
               if (p.getValue() != null) {
                   sb.append("=");
                   sb.append(p.getValue());
               }
           }
        }
    }

    @Override
    public String toString() {
        return fullUrl;
    }
}
