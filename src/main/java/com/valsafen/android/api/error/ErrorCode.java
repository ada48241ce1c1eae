package com.valsafen.android.api.error;

/**
 * The kinds of player error, each with the numeric id that the player's core reports.
 */
public enum ErrorCode {
    NETWORK_ERROR(1000),
    NETWORK_TIMEOUT(1001),
    SESSION_ERROR(2000),
    MEDIA_LOAD_ERROR(3000),
    MEDIA_DECODE_ERROR(3001),
    MEDIA_NOT_SUPPORTED(3002),
    LOAD_MEDIA_FAILED(3003),
    CONTENT_PROTECTION_ERROR(4000),
    CACHE_SOURCE_ERROR(5000),
    THEO_LIVE_CHANNEL_NOT_FOUND(6000),
    THEO_LIVE_UNKNOWN_ERROR(6001),
    LICENSE_ERROR(7000);

    private final int id;

    ErrorCode(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * @return the code with this id, or null when no code has it.
     */
    public static ErrorCode fromId(int id) {
        for (ErrorCode code : values()) {
            if (code.id == id) {
                return code;
            }
        }
        return null;
    }
}
