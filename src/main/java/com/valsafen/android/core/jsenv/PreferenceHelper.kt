package com.valsafen.android.core.jsenv

/**
 * The player's preferences.
 */
class PreferenceHelper
