package com.valsafen.android.core.player.drm

/**
 * Tells which DRM systems the device supports.
 */
class DrmSupportChecker
