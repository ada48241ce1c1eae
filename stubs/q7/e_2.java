// Stands in for the Google Cast SDK's CastSession (shrunk name q7.e_2): one connection to a
// receiver. v is the remote media client, q/z add and remove a Cast listener, x/y read the
// receiver's volume and mute, E/D set them.
package q7;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.media.i_2;

public class e_2 extends Session {
    private final CastDevice device;
    private final i_2 remoteMediaClient;

    public e_2(CastDevice device, i_2 remoteMediaClient) {
        this.device = device;
        this.remoteMediaClient = remoteMediaClient;
    }

    public CastDevice getCastDevice() {
        return device;
    }

    public i_2 v() {
        return remoteMediaClient;
    }

    public void q(p7.c_2.d_2 listener) {
        remoteMediaClient.addVolumeListener(listener);
    }

    public void z(p7.c_2.d_2 listener) {
        remoteMediaClient.removeVolumeListener(listener);
    }

    public double x() {
        return remoteMediaClient.volume();
    }

    public boolean y() {
        return remoteMediaClient.muted();
    }

    public void E(double volume) {
        remoteMediaClient.setVolume(volume);
    }

    public void D(boolean muted) {
        remoteMediaClient.setMuted(muted);
    }
}
