// Stands in for the Google Cast SDK's Cast (shrunk name p7.c_2) and its Listener (d_2), which a
// cast session tells of receiver volume changes.
package p7;

public final class c_2 {
    private c_2() {
    }

    public abstract static class d_2 {
        public void onVolumeChanged() {
        }
    }
}
