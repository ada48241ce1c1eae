// Stand-in for the native core engine's HLS date-range cue bridge.
package com.valsafen.android.core.player.track.texttrack;

import java.util.Map;

public class DateRangeCueBridge extends TextTrackCueBridge {
    private final String attributeClass;
    private final double startDate;
    private final Double endDate;
    private final Double duration;
    private final Double plannedDuration;
    private final boolean endOnNext;
    private final byte[] scte35Cmd;
    private final byte[] scte35Out;
    private final byte[] scte35In;
    private final Map<String, Object> customAttributes;

    public DateRangeCueBridge(String id, long uid, double startTime, double endTime, String content,
                              String attributeClass, double startDate, Double endDate, Double duration,
                              Double plannedDuration, boolean endOnNext, byte[] scte35Cmd, byte[] scte35Out,
                              byte[] scte35In, Map<String, Object> customAttributes) {
        super(id, uid, startTime, endTime, content, "daterange");
        this.attributeClass = attributeClass;
        this.startDate = startDate;
        this.endDate = endDate;
        this.duration = duration;
        this.plannedDuration = plannedDuration;
        this.endOnNext = endOnNext;
        this.scte35Cmd = scte35Cmd;
        this.scte35Out = scte35Out;
        this.scte35In = scte35In;
        this.customAttributes = customAttributes;
    }

    public String getAttributeClass() { return attributeClass; }

    /** Epoch milliseconds. */
    public double getStartDate() { return startDate; }

    public Double getEndDate() { return endDate; }

    public Double getDuration() { return duration; }

    public Double getPlannedDuration() { return plannedDuration; }

    public boolean getEndOnNext() { return endOnNext; }

    public byte[] getScte35Cmd() { return scte35Cmd; }

    public byte[] getScte35Out() { return scte35Out; }

    public byte[] getScte35In() { return scte35In; }

    public Map<String, Object> getCustomAttributes() { return customAttributes; }
}
