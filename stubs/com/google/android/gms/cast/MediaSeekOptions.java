// Stands in for the Google Cast SDK's MediaSeekOptions and its Builder: the position in ms and the
// resume state (0 keeps the play state).
package com.google.android.gms.cast;

public final class MediaSeekOptions {
    private final long position;
    private final int resumeState;

    private MediaSeekOptions(long position, int resumeState) {
        this.position = position;
        this.resumeState = resumeState;
    }

    public long getPosition() {
        return position;
    }

    public int getResumeState() {
        return resumeState;
    }

    public static final class Builder {
        private long position;
        private int resumeState;

        public Builder setPosition(long position) {
            this.position = position;
            return this;
        }

        public Builder setResumeState(int resumeState) {
            this.resumeState = resumeState;
            return this;
        }

        public MediaSeekOptions build() {
            return new MediaSeekOptions(position, resumeState);
        }
    }
}
