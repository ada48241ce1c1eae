/*
 * Supplies a per-session id and posts serialized reports as form-encoded bodies over HTTP. The id
 * lives in the AppContextHelper singleton's session storage, so senders in one session read the
 * same value. sendReport reports failure as false instead of throwing.
 */
package com.valsafen.android.internal.analytics2

import android.util.Log
import com.valsafen.android.core.jsenv.AppContextHelper
import com.valsafen.android.internal.http.HttpRequest
import com.valsafen.android.internal.util2.TheoLogger
import java.io.IOException
import java.net.URL
import java.util.HashMap
import java.util.UUID

class ReportSender {

    fun getSessionId(): String {
        var sessionId = AppContextHelper.getSingleTon().sessionStorage.getProperty("sessionId");
        // The first call in a session creates and stores a random UUID, and later calls return the
        // stored one.
        if (sessionId == null) {
            sessionId = UUID.randomUUID().toString()
            AppContextHelper.getSingleTon().sessionStorage.setProperty("sessionId", sessionId)
        }
        return sessionId
    }

    suspend fun sendReport(body: String, urlString: String): Boolean {
        try {
            val headers: MutableMap<String, String> = HashMap<String, String>()
            headers["Content-Type"] = "application/x-www-form-urlencoded"
            headers["Accept"] = "text"
            val url = URL(urlString)
            val bodyArrayBuffer = body.toByteArray(Charsets.UTF_8)
            val request = HttpRequest(
                method = "POST",
                url = url,
                headers = headers,
                body = bodyArrayBuffer,
            )
            val response = request.open()
            // The body is read but discarded. A malformed URL also ends in the catch below,
            // because MalformedURLException is an IOException.
            response.getBody()
        } catch (e: IOException) {
            if (TheoLogger.IS_LOGGING_ENABLED) {
                Log.e("AnalyticsReporterAPI", e.message.toString(), e)
            }
            return false
        }
        return true
    }
}
