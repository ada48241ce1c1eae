package com.valsafen.android.api.annotations

/**
 * Marks API that may still change; callers opt in to use it.
 */
@RequiresOptIn(level = RequiresOptIn.Level.WARNING)
@Retention(AnnotationRetention.BINARY)
annotation class ExperimentalValsaFenApi
