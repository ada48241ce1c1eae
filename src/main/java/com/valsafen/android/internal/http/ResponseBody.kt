/*
 * Represents a response body backed by either a byte flow or an input stream, and each form can be
 * turned into a byte array, a flow or an InputStream. Each instance carries the coroutine scope
 * used for its reading work. By default this is a new scope on the IO dispatcher.
 */
package com.valsafen.android.internal.http

import com.valsafen.android.internal.util2.toByteArray
import com.valsafen.android.internal.util2.toByteFlow
import com.valsafen.android.internal.util2.toInputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream

internal sealed class ResponseBody(
    val scope: CoroutineScope,
) {
    abstract suspend fun toByteArray(): ByteArray

    abstract fun toFlow(chunkSize: Int): Flow<ByteArray>

    @Throws(IOException::class)
    abstract fun toInputStream(bufferSize: Int): InputStream

    class FlowBody(
        val flow: Flow<ByteArray>,
        scope: CoroutineScope = CoroutineScope(Dispatchers.IO),
    ) : ResponseBody(scope) {
        /**
         * Collection runs in scope through async and is awaited, so the caller suspends while
         * scope's dispatcher does the work.
         */
        override suspend fun toByteArray(): ByteArray {
            return scope.async {
                flow.toByteArray()
            }.await()
        }

        /**
         * chunkSize is ignored, so the chunks are whatever the flow emits.
         */
        override fun toFlow(chunkSize: Int): Flow<ByteArray> {
            return flow
        }

        @Throws(IOException::class)
        override fun toInputStream(bufferSize: Int): InputStream {
            return flow.toInputStream(bufferSize, scope)
        }
    }

    class StreamBody(
        val inputStream: InputStream,
        scope: CoroutineScope = CoroutineScope(Dispatchers.IO),
    ) : ResponseBody(scope) {
        override suspend fun toByteArray(): ByteArray {
            return scope.async {
                // use closes the stream after reading, even if readBytes throws.
                return@async inputStream.use {
                    it.readBytes()
                }
            }.await()
        }

        override fun toFlow(chunkSize: Int): Flow<ByteArray> {
            return inputStream.toByteFlow(chunkSize, scope.coroutineContext)
        }

        /**
         * An existing BufferedInputStream is returned as is, so bufferSize applies only when a new
         * wrapper is created.
         */
        override fun toInputStream(bufferSize: Int): InputStream {
            return inputStream.let {
                if (it is BufferedInputStream) it else BufferedInputStream(it, bufferSize)
            }
        }
    }

}
