/*
 * Splits a WebVTT body into blocks separated by blank lines. Each cue block becomes a WebVttEntry
 * with its tags stripped, its text unescaped and its times in microseconds, and the list is
 * wrapped in a Track. Track sorts the distinct start and end times into event times and answers
 * which cues cover a given time. The strict flag decides whether a missing header or a bad timing
 * line throws IOException or is passed over.
 */
package com.valsafen.android.internal.webvtt;

import com.valsafen.android.internal.subtitleparser.SubtitleParser;
import com.valsafen.android.internal.subtitleparser.SubtitleTrackData;
import com.valsafen.android.internal.subtitles.SubtitleCue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses a WebVTT file into its cues. NOTE, STYLE and REGION blocks are skipped, cue settings
 * are ignored and markup tags are dropped from the text.
 */
public final class WebVttParser implements SubtitleParser {
    private static final Pattern TIMING = Pattern.compile(
            "^((?:\\d+:)?\\d{2}:\\d{2}\\.\\d{3})\\s+-->\\s+((?:\\d+:)?\\d{2}:\\d{2}\\.\\d{3})(?:\\s.*)?$");
    private static final Pattern TAG = Pattern.compile("<[^>]*>");

    @Override
    public SubtitleTrackData parse(String body, boolean strict) throws IOException {
        // CRLF is turned into LF before any lone CR is, so Windows line endings don't add an empty
        // line after each line; the -1 limit keeps trailing empty strings.
        String[] lines = body.replace("\r\n", "\n").replace('\r', '\n').split("\n", -1);
        // A leading byte-order mark is removed before the header test.
        if (lines.length == 0 || !lines[0].replace("\uFEFF", "").startsWith("WEBVTT")) {
            if (strict) {
                throw new IOException("Missing WEBVTT header");
            }
            return new Track(new ArrayList<>());
        }
        List<WebVttEntry> entries = new ArrayList<>();
        int i = 1;
        // The header block runs to the first blank line.
        while (i < lines.length && !lines[i].trim().isEmpty()) i++;
        while (i < lines.length) {
            while (i < lines.length && lines[i].trim().isEmpty()) i++;
            if (i >= lines.length) break;
            int blockStart = i;
            while (i < lines.length && !lines[i].trim().isEmpty()) i++;
            // The block always holds at least one line, since the loop above stopped on a
            // non-blank line.
            List<String> block = Arrays.asList(lines).subList(blockStart, i);
            String first = block.get(0);
            // NOTE is matched as a prefix, but STYLE and REGION only when the line is exactly that
            // word.
            if (first.startsWith("NOTE") || first.equals("STYLE") || first.equals("REGION")) {
                continue;
            }
            // With no arrow on the first line, that line is taken as the cue identifier and the
            // timing must be on the second; a block holding only an identifier is dropped.
            int timingIndex = first.contains("-->") ? 0 : 1;
            if (timingIndex >= block.size()) {
                continue;
            }
            Matcher matcher = TIMING.matcher(block.get(timingIndex).trim());
            if (!matcher.matches()) {
                if (strict) {
                    throw new IOException("Malformed cue timing: " + block.get(timingIndex));
                }
                continue;
            }
            // A cue without an identifier gets its 1-based position among the cues kept so far, so
            // the third kept cue is named "3".
            String id = timingIndex == 1 ? first.trim() : String.valueOf(entries.size() + 1);
            StringBuilder text = new StringBuilder();
            for (String line : block.subList(timingIndex + 1, block.size())) {
                if (text.length() > 0) text.append('\n');
                // Tags are stripped before unescaping, so an escaped "&lt;b&gt;" survives as the
                // literal text "<b>".
                text.append(TAG.matcher(line).replaceAll(""));
            }
            entries.add(new WebVttEntry(id, unescape(text.toString()),
                    parseTimestampUs(matcher.group(1)), parseTimestampUs(matcher.group(2))));
        }
        return new Track(entries);
    }

    private static String unescape(String text) {
        // &amp; is replaced last, so "&amp;lt;" gives "&lt;" rather than "<".
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&nbsp;", "\u00A0")
                .replace("&lrm;", "\u200E").replace("&rlm;", "\u200F").replace("&amp;", "&");
    }

    /** "01:02:03.456" or "02:03.456" in microseconds. */
    static long parseTimestampUs(String timestamp) {
        // Every part but the last is an hour or minute count folded in base 60: for "01:02:03.456"
        // that is (1*60+2)*60 = 3720, then (3720+3)*1,000,000 + 456*1,000 = 3,723,456,000.
        String[] parts = timestamp.split(":");
        long us = 0;
        for (int p = 0; p < parts.length - 1; p++) {
            us = (us + Long.parseLong(parts[p])) * 60;
        }
        String[] seconds = parts[parts.length - 1].split("\\.");
        return (us + Long.parseLong(seconds[0])) * 1_000_000L + Long.parseLong(seconds[1]) * 1_000L;
    }

    /**
     * The event times are the distinct starts and ends in ascending order; an empty entry list
     * gives none.
     */
    private static final class Track implements SubtitleTrackData {
        private final List<WebVttEntry> entries;
        private final long[] eventTimes;

        Track(List<WebVttEntry> entries) {
            this.entries = entries;
            TreeSet<Long> times = new TreeSet<>();
            for (WebVttEntry entry : entries) {
                times.add(entry.getStartTime());
                times.add(entry.getEndTime());
            }
            eventTimes = new long[times.size()];
            int i = 0;
            for (long time : times) eventTimes[i++] = time;
        }

        @Override
        public int getEventTimeCount() {
            return eventTimes.length;
        }

        @Override
        public long getEventTime(int index) {
            return eventTimes[index];
        }

        @Override
        public List<SubtitleCue> getCues(long timeUs) {
            List<SubtitleCue> cues = new ArrayList<>();
            for (WebVttEntry entry : entries) {
                // The interval is half-open, so a cue ending at 5 s and a cue starting at 5 s are
                // never returned together.
                if (entry.getStartTime() <= timeUs && timeUs < entry.getEndTime()) {
                    cues.add(entry);
                }
            }
            return cues;
        }
    }
}
