// Stand-in for the native core engine's player configuration: what the engine is started with.
package com.valsafen.android.core.player.configuration;

public final class PlayerConfiguration {
    private final Object liveOffset;
    private final Object networkConfiguration;

    public PlayerConfiguration(Object liveOffset, Object networkConfiguration) {
        this.liveOffset = liveOffset;
        this.networkConfiguration = networkConfiguration;
    }

    public Object getLiveOffset() { return liveOffset; }

    public Object getNetworkConfiguration() { return networkConfiguration; }
}
