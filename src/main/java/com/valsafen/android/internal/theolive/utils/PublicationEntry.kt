package com.valsafen.android.internal.theolive.utils

import com.valsafen.android.internal.publication.Publication
import kotlinx.coroutines.Deferred

/**
 * A cached publication fetch, shared by every caller until it expires.
 */
internal class PublicationEntry(private val publication: Deferred<Publication>) {
    private val createdAt = System.currentTimeMillis()

    suspend fun await(): Publication = publication.await()

    fun isExpired(): Boolean = System.currentTimeMillis() - createdAt > TIME_TO_LIVE_MS

    private companion object {
        const val TIME_TO_LIVE_MS = 60_000L
    }
}
