// Stands in for the Google Cast SDK's MediaError and its reason.
package com.google.android.gms.cast;

public final class MediaError {
    private final String reason;

    public MediaError(String reason) {
        this.reason = reason;
    }

    public String getReason() {
        return reason;
    }
}
