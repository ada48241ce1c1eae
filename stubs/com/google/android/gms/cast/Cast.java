// Stands in for the Google Cast SDK's Cast and its Listener, which a cast session tells of
// receiver volume changes.
package com.google.android.gms.cast;

public final class Cast {
    private Cast() {
    }

    public abstract static class Listener {
        public void onVolumeChanged() {
        }
    }
}
