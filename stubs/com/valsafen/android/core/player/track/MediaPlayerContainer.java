// Stand-in for the native core engine's view of the Android player that hosts it: the size of
// what it renders into.
package com.valsafen.android.core.player.track;

public interface MediaPlayerContainer {
    int getWidth();

    int getHeight();
}
