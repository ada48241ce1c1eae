// Stand-in for the Google IMA SDK's AdError: why an ad tag or an ad failed.
package com.google.ads.interactivemedia.v3.api;

public class AdError extends Exception {
    public enum AdErrorCode {
        VAST_LOAD_TIMEOUT,
        VAST_EMPTY_RESPONSE,
        VIDEO_PLAY_ERROR
    }

    private final AdErrorCode errorCode;

    public AdError(AdErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public AdErrorCode getErrorCode() {
        return errorCode;
    }
}
