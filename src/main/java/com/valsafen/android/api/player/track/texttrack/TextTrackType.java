package com.valsafen.android.api.player.track.texttrack;

/**
 * The format of a text track's cues, with its name.
 */
public enum TextTrackType {
    NONE(""),
    WEBVTT("webvtt"),
    DATERANGE("daterange"),
    ID3("id3");

    private final String type;

    TextTrackType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
