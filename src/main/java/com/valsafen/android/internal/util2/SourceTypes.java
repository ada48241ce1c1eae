package com.valsafen.android.internal.util2;

import com.valsafen.android.api.source.SourceType;
import com.valsafen.android.api.source.TypedSource;

import Ie.p_2;

public final class SourceTypes {
    public static final SourceTypes INSTANCE = new SourceTypes();

    /**
     * Checks run in this order and the first match wins. With no match the result is DASH.
     */
    public SourceType guessSourceTypeFromUrl(String url) {
        if (p_2.L(url, "mpd", true)) {
            return SourceType.DASH;
        } else if (p_2.L(url, "m3u8", true)) {
            return SourceType.HLS;
        } else if (p_2.L(url, "mp4", true)){
            return SourceType.MP4;
        } else if (p_2.L(url, "aac", true)){
            return SourceType.AAC;
        } else if (p_2.L(url, "mkv", true)){
            return SourceType.MKV;
        } else if (p_2.L(url, "mp3", true)){
            return SourceType.MP3;
        } else if (p_2.L(url, "wav", true)){
            return SourceType.WAV;
        }
        return SourceType.DASH;
    }

    public boolean isProgressiveSource(TypedSource source) {
        // A null source gives false.
        if (source == null) {
            return false;
        }
        return isProgressiveSourceType(source.getType());
    }

    /**
     * Only MP4, MKV, MP3, AAC and WAV count as progressive. null and every other type give false.
     */
    public boolean isProgressiveSourceType(SourceType type) {
        if (type == null) {
            return false;
        }
        switch (type) {
            case MP4:
                return true;
            case MKV:
                return true;
            case MP3:
                return true;
            case AAC:
                return true;
            case WAV:
                return true;
        }
        return false;
    }
}
