/*
 * Checked exception pairing a message, and optionally a cause, with the ErrorCode that getCode
 * returns unchanged.
 */
package com.valsafen.android.api.error;

/**
 * A player error with its code.
 */
public class ValsaFenException extends Exception {
    private final ErrorCode code;

    public ValsaFenException(ErrorCode code, String message) {
        super(message);
        this.code = code;
    }

    public ValsaFenException(ErrorCode code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public ErrorCode getCode() {
        return code;
    }
}
