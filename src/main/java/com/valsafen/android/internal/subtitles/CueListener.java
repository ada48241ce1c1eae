/*
 * Declares a callback that receives a list of subtitle cues.
 */
package com.valsafen.android.internal.subtitles;

import java.util.List;

public interface CueListener {
	void onCues(List<SubtitleCue> cues);
}
