package com.valsafen.android.api.abr;

/**
 * The adaptive bitrate settings of a player.
 */
public interface Abr {
}
