// Stand-in for the Google IMA SDK's UniversalAdId: an ad's id in an ad registry.
package com.google.ads.interactivemedia.v3.api;

public interface UniversalAdId {
    String getAdIdRegistry();

    String getAdIdValue();
}
