package com.valsafen.android.internal.subtitleparser;

import java.io.IOException;

public interface SubtitleParser {
    /**
     * @param strict when true, a body that is not of this parser's format fails instead of giving
     *               an empty track.
     */
    SubtitleTrackData parse(String body, boolean strict) throws IOException;
}
