/*
 * Fetches publication metadata from a discovery service over HTTP and caches it per id.
 * getPublication returns the cached entry while it is unexpired; otherwise getFreshPublication
 * stores a lazily started fetch in the cache and awaits it. fetchPublication does the request and
 * turns bad responses into publication exceptions. The fetches and preloading all run in one
 * shared IO scope. isEndpointLive separately checks whether an endpoint URL answers with status
 * 200.
 */
package com.valsafen.android.internal.theolive.utils

import android.util.Log
import com.valsafen.android.internal.player.ContentPlayer
import com.valsafen.android.internal.publication.Endpoint
import com.valsafen.android.internal.publication.Publication
import com.valsafen.android.internal.publication.PublicationDeletedException
import com.valsafen.android.internal.publication.PublicationLockedException
import com.valsafen.android.internal.publication.PublicationMode
import com.valsafen.android.internal.publication.PublicationUnavailableException
import com.valsafen.android.internal.network.NetworkClient
import com.valsafen.android.internal.util.gson.ValsaFenSerializer
import com.valsafen.android.internal.util2.TheoLogger.IS_LOGGING_ENABLED
import java.io.IOException
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal class PublicationService(
    private val player: ContentPlayer,
    private val network: NetworkClient,
    discoveryUrl: String? = null
) {

    /**
     * The SupervisorJob keeps one failed fetch from cancelling sibling fetches or the scope
     * itself.
     */
    internal val coroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private val cache = ConcurrentHashMap<String, PublicationEntry>()
    /**
     * Publication ids are appended as /v2/publications/{id}, so the default lookup for id abc is
     * that host plus /v2/publications/abc.
     */
    private var discoveryServiceUrl = discoveryUrl ?: "https://discovery.theo.live"

    suspend fun fetchPublication(id: String): Publication {
        if (IS_LOGGING_ENABLED) {
            Log.d("THEO_Live", "fetchPublication id $id")
        }
        // Headers come from the first source of the player's current source; with no source or no
        // headers, an empty map is sent.
        val headers =
            player.source?.sources?.firstOrNull()?.headers ?: HashMap<String, String>()
        val request =
            network.createInterceptableRequest(
                "GET",
                URL(discoveryServiceUrl + "/v2/publications/" + id),
                headers
            )

        request.use {
            // Any I/O failure while talking to the discovery service counts as unavailable
            try {
                val response = request.open()
                // Only exactly 200 is accepted, so 204 or 304 also end as
                // PublicationUnavailableException.
                if (response.status != 200) {
                    throw PublicationUnavailableException()
                } else {
                    val body = response.getBody()
                    val json = body.decodeToString();
                    val publication = ValsaFenSerializer.fromJson(json, Publication::class.java);

                    // Locked is checked before deleted, so a publication that is both is reported
                    // as locked.
                    if (publication.mode === PublicationMode.LOCKED) {
                        throw PublicationLockedException()
                    }
                    // A null deleted flag counts as not deleted.
                    if (publication.deleted == true) {
                        throw PublicationDeletedException()
                    }
                    return publication
                }
            } catch (e: IOException) {
                throw PublicationUnavailableException()
            }
        }
    }

    suspend fun getFreshPublication(id: String): Publication {
        if (IS_LOGGING_ENABLED) {
            Log.d("THEO_Live", "getFreshPublication id $id")
        }
        // The fetch runs in the service scope rather than the caller's. Storing the Deferred lets
        // callers that arrive while it is in flight share one request; it starts once stored, so
        // a newer call's entry is never replaced by an older one.
        val entry = PublicationEntry(coroutineScope.async(start = CoroutineStart.LAZY) { fetchPublication(id) })

        // This overwrites any existing entry for the id, even one that has not expired.
        cache[id] = entry

        try {
            return entry.await()
        } catch (e: Exception) {
            // A failed fetch is dropped from the cache, so the next getPublication tries again
            // instead of rethrowing the stored failure; a newer entry for the id stays.
            cache.remove(id, entry)
            // Every caller awaiting this same entry receives the same exception.
            throw e
        }
    }

    suspend fun getPublication(id: String): Publication {
        val entry = cache[id]

        // An entry still in flight also counts here, so its caller joins the pending request
        // instead of starting another.
        if (entry != null && !entry.isExpired()) {
            return entry.await()
        } else {
            if (IS_LOGGING_ENABLED) {
                Log.d("THEO_Live", "getPublication id $id")
            }
            return getFreshPublication(id)
        }
    }

    suspend fun isEndpointLive(endpoint: Endpoint): Boolean {
        try {
            val request =
                network.createInterceptableRequest(
                    "GET",
                    URL(endpoint.src),
                    mapOf("Content-Type" to "application/json")
                )

            // The request is closed before the status is read; the returned response object still
            // holds the status.
            val response = request.use { it.open() }
            if (IS_LOGGING_ENABLED) {
                Log.d(
                    "THEO_Live",
                    "Endpoint response code = " + response.status + " src: " + endpoint.src
                )
            }
            // Any non-200 status gives false; a malformed src also gives false, because
            // MalformedURLException is an IOException.
            return response.status == 200
        } catch (e: IOException) {
            if (IS_LOGGING_ENABLED) {
                Log.d("THEO_Live", "Error fetching endpoint " + endpoint.src + ": " + e.message)
            }
            return false
        }
    }

    fun preloadPublications(publicationIds: List<String>): Job {
        // The inner fetches are launched on the service scope, not as children of this async, so
        // cancelling the returned Job does not cancel them.
        return coroutineScope.async {
            val deferred = publicationIds.map { id ->
                coroutineScope.async { getPublication(id) }
            }
            deferred.awaitAll()
        }
    }
}
