// Stands in for the Google Cast SDK's CastStatusCodes: a readable name for a session status code.
package com.google.android.gms.cast;

public final class CastStatusCodes {
    public static final int SUCCESS = 0;
    public static final int TIMEOUT = 15;
    public static final int CANCELED = 2002;
    public static final int APPLICATION_NOT_RUNNING = 2005;

    private CastStatusCodes() {
    }

    public static String getStatusCodeString(int statusCode) {
        switch (statusCode) {
            case SUCCESS: return "SUCCESS";
            case TIMEOUT: return "TIMEOUT";
            case CANCELED: return "CANCELED";
            case APPLICATION_NOT_RUNNING: return "APPLICATION_NOT_RUNNING";
            default: return "unknown status code: " + statusCode;
        }
    }
}
