/*
 * Exposes a caching task's licence through the public API by passing each renewal straight to the
 * task, whose renew method does the work.
 */
package com.valsafen.android.internal.cacheservice

import com.valsafen.android.api.cache.CachingTaskLicense
import com.valsafen.android.api.source.drm.DRMConfiguration
import com.valsafen.android.internal.cache.CachingTaskImpl

internal class CachingTaskLicenseImpl(private val task: CachingTaskImpl) : CachingTaskLicense {
    override fun renew(configuration: DRMConfiguration?) {
        task.renew(configuration)
    }
}
