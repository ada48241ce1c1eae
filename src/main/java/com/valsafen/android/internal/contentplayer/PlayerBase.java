/*
 * An empty abstract class with no members, state or behaviour.
 */
package com.valsafen.android.internal.contentplayer;

public abstract class PlayerBase {
}
