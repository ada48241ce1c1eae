/*
 * Tests the HTTP bridge against a loopback HttpServer that starts while each test instance is
 * built. Each test passes RequestOptions and an id to makeRequest. The callback adds the
 * RequestResult to a queue, and the test takes it from there. The test then starts the result's
 * body reader thread with a Source and waits on that Source's latches for the first bytes or for
 * the end of the stream. The release latch holds the /slow handler until the abort test or
 * tearDown counts it down.
 */
package com.valsafen.android.core.jsenv.http

import com.sun.net.httpserver.HttpServer
import com.valsafen.android.core.jsenv.AppContextHelper
import com.valsafen.android.internal.network.NetworkClient
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class HttpClientBridgeTest {
    /**
     * The bytes cycle through 0..250 (index modulo 251), so a lost, repeated or reordered byte
     * changes the content compared. At 153,600 bytes the body is larger than the 65,536 given to
     * each Source.
     */
    private val body = ByteArray(150 * 1024) { (it % 251).toByte() }
    private val release = CountDownLatch(1)
    /**
     * Port 0 lets the system choose a free port, which base reads back. Backlog 0 takes the system
     * default.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/media") { exchange ->
            exchange.responseHeaders.add("Content-Type", "video/mp4")
            // A length above zero sends a fixed Content-Length. The other handlers pass 0, which
            // makes HttpServer use chunked encoding.
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        // Sends a first piece, then holds the rest back until the test releases it.
        createContext("/slow") { exchange ->
            exchange.sendResponseHeaders(200, 0)
            exchange.responseBody.use {
                it.write(ByteArray(1000))
                it.flush()
                // The timeout caps how long a handler stays blocked when nothing releases it.
                release.await(10, TimeUnit.SECONDS)
            }
        }
        // Answers 404 with the request's method, X-Id and Cookie headers and body in its own body.
        createContext("/echo") { exchange ->
            val h = exchange.requestHeaders
            // getFirst gives null for a missing header, which appears in the reply as the text
            // "null".
            val reply = "${exchange.requestMethod} ${h.getFirst("X-Id")} ${h.getFirst("Cookie")} " +
                String(exchange.requestBody.readBytes())
            // 404 shows that an error status still gives a result with no error and a readable
            // body.
            exchange.sendResponseHeaders(404, 0)
            exchange.responseBody.use { it.write(reply.toByteArray()) }
        }
        start()
    }
    private val base = "http://127.0.0.1:${server.address.port}"
    private val bridge = HttpClientBridge(NetworkClient())
    private val results = LinkedBlockingQueue<RequestResult>()
    /**
     * The first argument is ignored. Results are taken from the queue in the order they arrive.
     */
    private val callback = RequestResultCallback { _, result -> results.add(result) }

    /** A stream source that counts down when bytes first come and when its stream closes or fails. */
    private class Source : JsStreamSourceBridge(64 * 1024) {
        val ended = CountDownLatch(1)
        val firstBytes = CountDownLatch(1)
        /**
         * super runs first, so received already holds the bytes when a waiting test wakes. Later
         * calls leave the latch at zero.
         */
        override fun onBytes(count: Int) = super.onBytes(count).also { firstBytes.countDown() }
        override fun onClose() = super.onClose().also { ended.countDown() }
        /**
         * Close and error both count down ended, so a waiting test wakes in either case and then
         * checks closed or errorType.
         */
        override fun onError(type: ErrorType, message: String?) = super.onError(type, message).also { ended.countDown() }
    }

    @Before
    fun setUp() = AppContextHelper.createInstance(RuntimeEnvironment.getApplication())

    @After
    fun tearDown() {
        // Released before stopping so that a /slow handler still blocked can return.
        release.countDown()
        server.stop(0)
    }

    @Test
    fun dataUrlIsAnsweredOnTheCallersThread() {
        bridge.makeRequest(RequestOptions("data:text/plain;base64,aGVsbG8="), "1", callback)
        // poll() has no timeout here because a data URL is answered before makeRequest returns.
        val result = results.poll()!!
        assertEquals(200, result.statusCode)
        // Headers come as one flat array of names and values.
        assertArrayEquals(arrayOf("Content-Type", "plain"), result.headers)
        val source = Source()
        result.bodyStreamReaderThread!!.start(source)
        assertTrue(source.ended.await(5, TimeUnit.SECONDS))
        assertEquals("hello", String(source.received.toByteArray()))
        assertTrue(source.closed)
    }

    @Test
    fun serverBodyIsStreamedThroughTheSharedBuffer() {
        bridge.makeRequest(RequestOptions("$base/media"), "2", callback)
        val result = results.poll(10, TimeUnit.SECONDS)!!
        assertNull(result.error)
        assertEquals(200, result.statusCode)
        assertEquals("$base/media", result.url)
        // Pairs the flat header array with chunked(2) and matches the name regardless of case.
        val type = result.headers.toList().chunked(2).first { it[0].equals("Content-Type", true) }[1]
        assertEquals("video/mp4", type)
        val source = Source()
        result.bodyStreamReaderThread!!.start(source)
        assertTrue(source.ended.await(10, TimeUnit.SECONDS))
        assertArrayEquals(body, source.received.toByteArray())
        assertTrue(source.closed)
    }

    @Test
    fun optionsBecomeTheRequestAndAnErrorStatusKeepsItsBody() {
        val options = RequestOptions("$base/echo").apply {
            method = "POST"
            headers = arrayOf("X-Id", "7", "Cookie", "a=b")
            // With omitCookies set, the Cookie header given in headers does not reach the server:
            // the echo shows it as null.
            omitCookies = true
            bodyByteBuffer = java.nio.ByteBuffer.wrap("payload".toByteArray())
        }
        bridge.makeRequest(options, "5", callback)
        val result = results.poll(10, TimeUnit.SECONDS)!!
        assertNull(result.error)
        assertEquals(404, result.statusCode)
        val source = Source()
        result.bodyStreamReaderThread!!.start(source)
        assertTrue(source.ended.await(10, TimeUnit.SECONDS))
        assertEquals("POST 7 null payload", String(source.received.toByteArray()))
    }

    @Test
    fun abortStopsTheReader() {
        val controller = bridge.makeRequest(RequestOptions("$base/slow"), "3", callback)
        val result = results.poll(10, TimeUnit.SECONDS)!!
        val source = Source()
        result.bodyStreamReaderThread!!.start(source)
        // Aborted after a first piece came, while the server holds the rest back: the abort must
        // not wait for the read, and the body that then ends is still reported as aborted.
        assertTrue(source.firstBytes.await(10, TimeUnit.SECONDS))
        // abort runs on its own thread, joined for up to 5 s. A thread still alive would mean
        // abort waited on the blocked read.
        assertTrue(!thread { controller.abort() }.apply { join(5000) }.isAlive)
        // Lets the server end the body after the abort. The Source must still report ABORT rather
        // than a close.
        release.countDown()
        assertTrue(source.ended.await(10, TimeUnit.SECONDS))
        assertEquals(ErrorType.ABORT, source.errorType)
        assertTrue(!source.closed)
    }

    @Test
    fun unreachableServerReportsTheError() {
        val port = server.address.port
        // Stopping the server before the request makes the connection fail. The error comes back
        // in the result, with no reader thread.
        server.stop(0)
        bridge.makeRequest(RequestOptions("http://127.0.0.1:$port/media"), "4", callback)
        val result = results.poll(10, TimeUnit.SECONDS)!!
        assertTrue(result.error != null)
        assertEquals(ErrorType.UNKNOWN, result.errorType)
        assertNull(result.bodyStreamReaderThread)
    }
}
