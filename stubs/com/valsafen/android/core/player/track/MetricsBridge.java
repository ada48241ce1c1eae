// Stand-in for the native core engine's playback metrics.
package com.valsafen.android.core.player.track;

public class MetricsBridge {
    public long amountOfBufferedAudioSegments;
    public long amountOfBufferedVideoSegments;
    public long totalBytesLoaded;
    public double currentBandwidthEstimate;
    public long droppedVideoFrames;
    public long corruptedVideoFrames;
    public long totalVideoFrames;

    public long getAmountOfBufferedAudioSegments() { return amountOfBufferedAudioSegments; }

    public long getAmountOfBufferedVideoSegments() { return amountOfBufferedVideoSegments; }

    public long getTotalBytesLoaded() { return totalBytesLoaded; }

    public double getCurrentBandwidthEstimate() { return currentBandwidthEstimate; }

    public long getDroppedVideoFrames() { return droppedVideoFrames; }

    public long getCorruptedVideoFrames() { return corruptedVideoFrames; }

    public long getTotalVideoFrames() { return totalVideoFrames; }
}
