/*
 * Tests NetworkClient's HTTP interception against a JDK HttpServer on a free local port. It covers
 * an interceptor that edits the request and rewrites the response, Java-style interceptors that
 * answer without the network or fail the request, and a response body that can be taken only once.
 * Each test builds its own NetworkClient. The server, its /echo handler and hits belong to the
 * test instance, and stop() shuts the server down after each test. hits counts requests that
 * reached /echo, so 0 shows the network was never used.
 */
package com.valsafen.android.internal.http

import com.sun.net.httpserver.HttpServer
import com.valsafen.android.api.network.http.BodyInterceptor
import com.valsafen.android.api.network.http.ChunkInterceptor
import com.valsafen.android.api.network.http.CompleteHTTPResponse
import com.valsafen.android.api.network.http.HTTPInterceptor
import com.valsafen.android.api.network.http.InterceptableHTTPRequest
import com.valsafen.android.api.network.http.InterceptableHTTPResponse
import com.valsafen.android.api.network.http.JavaHTTPInterceptor
import com.valsafen.android.api.util.JavaCallback
import com.valsafen.android.internal.network.NetworkClient
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress
import java.net.URL
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class HttpInterceptionTest {
    private val hits = AtomicInteger()
    /**
     * Port 0 lets the system pick a free port, read back through server.address when url is built.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // Answers with the X-Added header it got, and a body written in two pieces.
        createContext("/echo") { exchange ->
            hits.incrementAndGet()
            // A missing header is answered with none, so an absent header can be told apart from a
            // present one.
            exchange.responseHeaders.add("X-Seen", exchange.requestHeaders.getFirst("X-Added") ?: "none")
            // Length 0 makes the JDK server send the body with chunked transfer, so the response
            // can arrive in pieces.
            exchange.sendResponseHeaders(200, 0)
            exchange.responseBody.use {
                it.write("hello ".toByteArray())
                it.flush()
                it.write("world".toByteArray())
            }
        }
        start()
    }
    private val url = URL("http://127.0.0.1:${server.address.port}/echo")

    @After
    fun stop() = server.stop(0)

    /**
     * Looks up a header ignoring case; first throws if the header is absent.
     */
    private fun Map<String, String>.header(name: String) = entries.first { it.key.equals(name, true) }.value

    @Test
    fun interceptorEditsRequestAndRewritesResponseBody() = runBlocking<Unit> {
        val network = NetworkClient()
        lateinit var seenRequest: InterceptableHTTPRequest
        lateinit var seenResponse: InterceptableHTTPResponse
        network.addHTTPInterceptor(object : HTTPInterceptor {
            override suspend fun onRequest(request: InterceptableHTTPRequest) {
                request.headers.put("X-Added", "yes")
                seenRequest = request
            }

            override suspend fun onResponse(response: InterceptableHTTPResponse) {
                // The expected body HELLO WORLD! shows that chunks are upper-cased before the body
                // interceptor appends the exclamation mark.
                response.status = 299
                response.onChunk(object : ChunkInterceptor {
                    override suspend fun onChunk(chunk: ByteArray) = String(chunk).uppercase().toByteArray()
                })
                response.onBody(object : BodyInterceptor {
                    override suspend fun onBody(body: ByteArray) = body + "!".toByteArray()
                })
                seenResponse = response
            }
        })

        val response = network.createInterceptableRequest("GET", url, emptyMap()).open()

        assertEquals("yes", response.headers.header("X-Seen"))
        assertEquals(299, response.status)
        assertEquals("HELLO WORLD!", String(response.getBody()))
        // Once the request was sent, changing its url or answering it throws
        // IllegalStateException, and so does setting the response status after the interceptors
        // ran.
        assertThrows(IllegalStateException::class.java) { seenRequest.url = URL("http://127.0.0.1/other") }
        assertThrows(IllegalStateException::class.java) { seenRequest.respondWith(CompleteHTTPResponse(seenRequest, url, emptyMap(), 200, "", ByteArray(0))) }
        assertThrows(IllegalStateException::class.java) { seenResponse.status = 200 }
    }

    @Test
    fun javaInterceptorAnswersWithoutTheNetwork() = runBlocking<Unit> {
        val network = NetworkClient()
        network.addHTTPInterceptor(object : JavaHTTPInterceptor {
            override fun onRequestAsync(request: InterceptableHTTPRequest, callback: JavaCallback<Void?>) {
                // A complete response given here means nothing is sent: hits stays 0, and the
                // status, header and body come from this response.
                request.respondWith(CompleteHTTPResponse(request, request.url, mapOf("From" to "stub"), 203, "Stub", "local".toByteArray()))
                callback.onSuccess(null)
            }

            override fun onResponseAsync(response: InterceptableHTTPResponse, callback: JavaCallback<Void?>) {
                callback.onSuccess(null)
            }
        })

        val response = network.createInterceptableRequest("GET", url, emptyMap()).open()

        assertEquals(203, response.status)
        assertEquals("stub", response.headers["From"])
        assertEquals("local", String(response.getBody()))
        assertEquals(0, hits.get())
    }

    @Test
    fun javaInterceptorErrorFailsTheRequest() {
        val network = NetworkClient()
        network.addHTTPInterceptor(object : JavaHTTPInterceptor {
            override fun onRequestAsync(request: InterceptableHTTPRequest, callback: JavaCallback<Void?>) {
                // onError makes open() rethrow the same exception type and message, and the
                // request never reaches the server.
                callback.onError(IllegalArgumentException("refused"))
            }

            override fun onResponseAsync(response: InterceptableHTTPResponse, callback: JavaCallback<Void?>) {
                callback.onSuccess(null)
            }
        })

        val error = assertThrows(IllegalArgumentException::class.java) {
            runBlocking { network.createInterceptableRequest("GET", url, emptyMap()).open() }
        }
        assertEquals("refused", error.message)
        assertEquals(0, hits.get())
    }

    @Test
    fun responseBodyIsTakenOnce() = runBlocking<Unit> {
        val network = NetworkClient()
        val asStream = network.createInterceptableRequest("GET", url, emptyMap()).open()
        // After the body is read as a stream, getBody throws IllegalStateException.
        assertEquals("hello world", String(asStream.getBodyAsStream().readBytes()))
        assertThrows(IllegalStateException::class.java) { runBlocking { asStream.getBody() } }

        // HttpRequest is used directly, without the client. The pieces from getBodyAsFlow(4) join
        // to the whole text, and after that neither a stream nor toInterceptable can be had.
        val asFlow = HttpRequest("GET", url, emptyMap()).open()
        assertEquals("hello world", asFlow.getBodyAsFlow(4).toList().joinToString("") { String(it) })
        assertThrows(IllegalStateException::class.java) { asFlow.getBodyAsStream() }
        assertThrows(IllegalStateException::class.java) { asFlow.toInterceptable() }
    }
}
