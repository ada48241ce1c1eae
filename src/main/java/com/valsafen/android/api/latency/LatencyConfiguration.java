package com.valsafen.android.api.latency;

/**
 * The live latency window in seconds and the playback rates used to stay inside it.
 */
public class LatencyConfiguration {
    private final double minimumOffset;
    private final double targetOffset;
    private final double maximumOffset;
    private final double forceSeekOffset;
    private final double minimumPlaybackRate;
    private final double maximumPlaybackRate;

    private LatencyConfiguration(Builder b) {
        minimumOffset = b.minimumOffset;
        targetOffset = b.targetOffset;
        maximumOffset = b.maximumOffset;
        forceSeekOffset = b.forceSeekOffset;
        minimumPlaybackRate = b.minimumPlaybackRate;
        maximumPlaybackRate = b.maximumPlaybackRate;
    }

    public double getMinimumOffset() {
        return minimumOffset;
    }

    public double getTargetOffset() {
        return targetOffset;
    }

    public double getMaximumOffset() {
        return maximumOffset;
    }

    public double getForceSeekOffset() {
        return forceSeekOffset;
    }

    public double getMinimumPlaybackRate() {
        return minimumPlaybackRate;
    }

    public double getMaximumPlaybackRate() {
        return maximumPlaybackRate;
    }

    public static class Builder {
        private double minimumOffset;
        private double targetOffset;
        private double maximumOffset;
        private double forceSeekOffset;
        private double minimumPlaybackRate = 1.0;
        private double maximumPlaybackRate = 1.0;

        public Builder setMinimumOffset(double v) {
            minimumOffset = v;
            return this;
        }

        public Builder setTargetOffset(double v) {
            targetOffset = v;
            return this;
        }

        public Builder setMaximumOffset(double v) {
            maximumOffset = v;
            return this;
        }

        public Builder setForceSeekOffset(double v) {
            forceSeekOffset = v;
            return this;
        }

        public Builder setMinimumPlaybackRate(double v) {
            minimumPlaybackRate = v;
            return this;
        }

        public Builder setMaximumPlaybackRate(double v) {
            maximumPlaybackRate = v;
            return this;
        }

        public LatencyConfiguration build() {
            return new LatencyConfiguration(this);
        }
    }
}
