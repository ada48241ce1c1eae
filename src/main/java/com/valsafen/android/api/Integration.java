package com.valsafen.android.api;

/**
 * Something added to a player that extends what it does.
 */
public interface Integration {
    IntegrationType getType();
}
