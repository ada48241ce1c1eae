package com.valsafen.android.core.jsenv

import android.app.Application

/**
 * The platform the player runs on.
 */
class PlatformHelper(private val application: Application)
