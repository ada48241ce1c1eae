/*
 * Holds an immutable set of six latency values, built through the nested Builder: four offsets in
 * seconds and the lowest and highest playback rate. The constructor copies every field from the
 * builder, so a built configuration does not change when that builder is set again and reused. The
 * getters only return the stored values.
 */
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

    private LatencyConfiguration(Builder builder) {
        minimumOffset = builder.minimumOffset;
        targetOffset = builder.targetOffset;
        maximumOffset = builder.maximumOffset;
        forceSeekOffset = builder.forceSeekOffset;
        minimumPlaybackRate = builder.minimumPlaybackRate;
        maximumPlaybackRate = builder.maximumPlaybackRate;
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
        /**
         * Rates default to 1.0 and offsets to 0.0, so new
         * Builder().setMaximumPlaybackRate(1.08).build() yields rates from 1.0 to 1.08 with every
         * offset at zero.
         */
        private double minimumPlaybackRate = 1.0;
        private double maximumPlaybackRate = 1.0;

        /**
         * Setters store values as given, with no check against each other or against zero, and
         * return the builder for chaining.
         */
        public Builder setMinimumOffset(double minimumOffset) {
            this.minimumOffset = minimumOffset;
            return this;
        }

        public Builder setTargetOffset(double targetOffset) {
            this.targetOffset = targetOffset;
            return this;
        }

        public Builder setMaximumOffset(double maximumOffset) {
            this.maximumOffset = maximumOffset;
            return this;
        }

        public Builder setForceSeekOffset(double forceSeekOffset) {
            this.forceSeekOffset = forceSeekOffset;
            return this;
        }

        public Builder setMinimumPlaybackRate(double minimumPlaybackRate) {
            this.minimumPlaybackRate = minimumPlaybackRate;
            return this;
        }

        public Builder setMaximumPlaybackRate(double maximumPlaybackRate) {
            this.maximumPlaybackRate = maximumPlaybackRate;
            return this;
        }

        /**
         * Each call makes a new configuration from the builder's current values.
         */
        public LatencyConfiguration build() {
            return new LatencyConfiguration(this);
        }
    }
}
