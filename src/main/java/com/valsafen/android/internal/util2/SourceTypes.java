/*
 * Picks a SourceType for a URL by substring match and tells whether a source or type is
 * progressive, which holds only for MP4, MKV, MP3, AAC and WAV.
 */
package com.valsafen.android.internal.util2;

import com.valsafen.android.api.source.SourceType;
import com.valsafen.android.api.source.TypedSource;

import java.util.Locale;

public final class SourceTypes {
    public static final SourceTypes INSTANCE = new SourceTypes();

    /**
     * A null url throws NullPointerException at toLowerCase.
     */
    public static SourceType guessSourceTypeFromUrl(String url) {
        // Tests run in this order and the first match wins anywhere in the lowercased URL, host
        // and query included, e.g. "a.mp4?x=b.mpd" is DASH because "mpd" is tested first.
        if (url.toLowerCase(Locale.ROOT).contains("mpd")) {
            return SourceType.DASH;
        } else if (url.toLowerCase(Locale.ROOT).contains("m3u8")) {
            return SourceType.HLS;
        } else if (url.toLowerCase(Locale.ROOT).contains("mp4")){
            return SourceType.MP4;
        } else if (url.toLowerCase(Locale.ROOT).contains("aac")){
            return SourceType.AAC;
        } else if (url.toLowerCase(Locale.ROOT).contains("mkv")){
            return SourceType.MKV;
        } else if (url.toLowerCase(Locale.ROOT).contains("mp3")){
            return SourceType.MP3;
        } else if (url.toLowerCase(Locale.ROOT).contains("wav")){
            return SourceType.WAV;
        }
        // A URL matching none of the substrings defaults to DASH.
        return SourceType.DASH;
    }

    public static boolean isProgressiveSource(TypedSource source) {
        // A null source or null type counts as not progressive.
        if (source == null) {
            return false;
        }
        return isProgressiveSourceType(source.getType());
    }

    public static boolean isProgressiveSourceType(SourceType type) {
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
        // Every other type, such as DASH or HLS, falls through to false.
        return false;
    }
}
