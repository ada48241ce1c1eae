/*
 * Holds one side-loaded text track as a fixed value. The constructor stores all five arguments
 * unchanged and checks none of them, so a null source, label or kind is kept as given. The getters
 * only read the values back.
 */
package com.valsafen.android.api.source;

import com.valsafen.android.api.player.track.texttrack.TextTrackKind;

/**
 * A side-loaded text track: its file, label, language and kind.
 */
public class TextTrackDescription {
    private final String src;
    private final String label;
    private final String srclang;
    private final TextTrackKind kind;
    private final boolean isDefault;

    public TextTrackDescription(String src, String label, String srclang, TextTrackKind kind, boolean isDefault) {
        this.src = src;
        this.label = label;
        this.srclang = srclang;
        this.kind = kind;
        this.isDefault = isDefault;
    }

    public String getSrc() {
        return src;
    }

    public String getLabel() {
        return label;
    }

    public String getSrclang() {
        return srclang;
    }

    public TextTrackKind getKind() {
        return kind;
    }

    public boolean isDefault() {
        return isDefault;
    }
}
