package com.valsafen.android.internal.cache

import android.app.Application
import android.os.Looper
import com.sun.net.httpserver.HttpServer
import com.valsafen.android.api.ValsaFenGlobal
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.core.jsenv.AppContextHelper
import com.valsafen.mediacodec.bridge.DrmOfflineSessionStorage
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import java.io.IOException
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

/**
 * A media file on a local server: [body] at /media.mp4, sent in chunks of [chunk] bytes with
 * [delayMs] between them. A "Range: bytes=N-" request gets the rest from N with 206; other paths
 * get 404. With [chunked] the body goes without a Content-Length.
 */
class MediaServer @JvmOverloads constructor(
    val body: ByteArray,
    private val chunk: Int = 16384,
    private val delayMs: Long = 0,
    private val chunked: Boolean = false,
) : AutoCloseable {
    /** The Range header of each request, null when it had none. */
    val ranges: MutableList<String?> = CopyOnWriteArrayList()

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            if (exchange.requestURI.path != "/media.mp4") {
                exchange.sendResponseHeaders(404, -1)
                exchange.close()
                return@createContext
            }
            val range = exchange.requestHeaders.getFirst("Range")
            ranges += range
            val from = range?.removePrefix("bytes=")?.removeSuffix("-")?.toInt() ?: 0
            exchange.responseHeaders.add("Content-Type", "video/mp4")
            exchange.sendResponseHeaders(if (range != null) 206 else 200, if (chunked) 0 else (body.size - from).toLong())
            try {
                exchange.responseBody.use { out ->
                    var i = from
                    while (i < body.size) {
                        val n = minOf(chunk, body.size - i)
                        out.write(body, i, n)
                        out.flush()
                        i += n
                        if (delayMs > 0) Thread.sleep(delayMs)
                    }
                }
            } catch (e: IOException) {
                // the client went away (a paused task)
            }
        }
        executor = Executors.newCachedThreadPool()
        start()
    }

    val url: String get() = "http://127.0.0.1:${server.address.port}/media.mp4"

    override fun close() = server.stop(0)
}

object CacheTesting {
    @JvmStatic
    fun source(url: String): SourceDescription =
        SourceDescription.Builder(TypedSource.Builder(url).type(SourceType.MP4).build()).build()

    /** Idles the main looper until [condition] holds, for at most 15 s. */
    @JvmStatic
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!condition()) {
            shadowOf(Looper.getMainLooper()).idle()
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(5)
        }
    }

    /** Forgets the SDK's process-wide objects, as a new process would. */
    @JvmStatic
    fun newProcess() {
        listOf(AppContextHelper::class.java to "instance", ValsaFenGlobal::class.java to "sharedInstance",
            DrmOfflineSessionStorage::class.java to "instance").forEach { (type, name) ->
            type.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
    }
}

/**
 * Does Android's part for CacheService: the intents sent to it reach one service instance, made
 * again after it stopped itself.
 */
class ServiceRunner(private val app: Application) {
    var controller: ServiceController<CacheService>? = null
        private set

    val service: CacheService get() = controller!!.get()

    fun run() {
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return
            val current = controller?.takeUnless { shadowOf(it.get()).isStoppedBySelf }
                ?: Robolectric.buildService(CacheService::class.java, intent).create().also { controller = it }
            current.withIntent(intent).startCommand(0, 1)
        }
    }
}
