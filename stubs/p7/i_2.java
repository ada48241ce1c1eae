// Stands in for the Google Cast SDK's MediaSeekOptions (shrunk name p7.i_2) and its builder (a_2):
// d sets the position in ms, e the resume state (0 keeps the play state).
package p7;

public final class i_2 {
    private final long position;
    private final int resumeState;

    private i_2(long position, int resumeState) {
        this.position = position;
        this.resumeState = resumeState;
    }

    public long getPosition() {
        return position;
    }

    public int getResumeState() {
        return resumeState;
    }

    public static final class a_2 {
        private long position;
        private int resumeState;

        public a_2 d(long position) {
            this.position = position;
            return this;
        }

        public a_2 e(int resumeState) {
            this.resumeState = resumeState;
            return this;
        }

        public i_2 a() {
            return new i_2(position, resumeState);
        }
    }
}
