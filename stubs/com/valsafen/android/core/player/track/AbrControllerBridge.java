// Stand-in for the native core engine's adaptive bitrate controller: the settings it runs with.
package com.valsafen.android.core.player.track;

public class AbrControllerBridge {
    private int targetBuffer = 20;

    public int getTargetBuffer() { return targetBuffer; }

    public void setTargetBuffer(int targetBuffer) { this.targetBuffer = targetBuffer; }
}
