package com.valsafen.android.api.cache

import com.valsafen.android.api.source.drm.DRMConfiguration

/**
 * The offline licence of a cached task.
 */
interface CachingTaskLicense {
    /**
     * Renews the licence, with [configuration] when given, else with the task's own.
     */
    fun renew(configuration: DRMConfiguration? = null)
}
