// Stands in for the Google Cast SDK's CastSession: one connection to a receiver, with its remote
// media client, its Cast listeners and the receiver's volume and mute.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession extends Session {
    private final CastDevice device;
    private final RemoteMediaClient remoteMediaClient;

    public CastSession(CastDevice device, RemoteMediaClient remoteMediaClient) {
        this.device = device;
        this.remoteMediaClient = remoteMediaClient;
    }

    public CastDevice getCastDevice() {
        return device;
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return remoteMediaClient;
    }

    public void addCastListener(Cast.Listener listener) {
        remoteMediaClient.addVolumeListener(listener);
    }

    public void removeCastListener(Cast.Listener listener) {
        remoteMediaClient.removeVolumeListener(listener);
    }

    public double getVolume() {
        return remoteMediaClient.volume();
    }

    public boolean isMute() {
        return remoteMediaClient.muted();
    }

    public void setVolume(double volume) {
        remoteMediaClient.setVolume(volume);
    }

    public void setMute(boolean muted) {
        remoteMediaClient.setMuted(muted);
    }
}
