package com.valsafen.android.internal.subtitles;

import androidx.annotation.Nullable;

/**
 * One cue of a parsed subtitle file: its id and its text.
 */
public class SubtitleCue {
    private final String id;
    @Nullable
    private final CharSequence text;

    public SubtitleCue(String id, @Nullable CharSequence text) {
        this.id = id;
        this.text = text;
    }

    public String getId() {
        return id;
    }

    @Nullable
    public CharSequence getText() {
        return text;
    }
}
