package com.valsafen.android.internal.util2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.PipedInputStream
import java.io.PipedOutputStream
import kotlin.coroutines.CoroutineContext

internal suspend fun Flow<ByteArray>.toByteArray(): ByteArray = ByteArrayOutputStream(8192).use {
    collect { chunk -> it.write(chunk) }
    it.toByteArray()
}

/**
 * Reads the stream on [context] into a shared buffer; each read is signalled through a conflated
 * channel, and the collector drains the buffer and emits what has accumulated.
 */
internal fun InputStream.toByteFlow(bufferSize: Int = 8192, context: CoroutineContext = Dispatchers.IO): Flow<ByteArray> = flow {
    coroutineScope {
        var output = ByteArrayOutputStream(bufferSize)
        val outputLock = Mutex()
        // Conflated, so several reads between drains collapse into one signal; the drain loop
        // empties the whole buffer, so no bytes are lost.
        val readerChannel = Channel<Unit>(Channel.CONFLATED)
        launch(context) {
            try {
                use {
                    ensureActive()
                    val buffer = ByteArray(bufferSize)
                    var length = read(buffer)
                    while (length >= 0) {
                        ensureActive()
                        outputLock.withLock { output.write(buffer, 0, length) }
                        readerChannel.trySend(Unit)
                        length = read(buffer)
                    }
                    ensureActive()
                    readerChannel.close()
                }
            } catch (e: Exception) {
                // Closing with the cause makes the collecting flow rethrow it instead of ending
                // normally.
                readerChannel.close(e)
            }
        }
        readerChannel.consumeAsFlow().collect {
            // Drain everything buffered so far until nothing is left.
            while (true) {
                ensureActive()
                // Copy and reset under one lock so bytes written meanwhile land in the next chunk,
                // never lost or duplicated.
                val chunk = outputLock.withLock { output.toByteArray().also { output.reset() } }
                ensureActive()
                // An empty buffer means everything signalled so far was emitted; wait for the next
                // signal.
                if (chunk.isEmpty()) {
                    break
                }
                emit(chunk)
            }
        }
    }
}

internal fun Flow<ByteArray>.toInputStream(bufferSize: Int = 8192, scope: CoroutineScope = CoroutineScope(Dispatchers.IO)): InputStream {
    // Assigned before the stream is returned, so close() always sees it.
    lateinit var job: Job
    val input = object : PipedInputStream(bufferSize) {
        // Why the upstream or a write failed; the end of the pipe then reads as this error.
        @Volatile
        var failure: Exception? = null

        override fun read(): Int = super.read().also { if (it < 0) failure?.let { e -> throw IOException(e) } }

        override fun close() {
            // Cancel the producer so it stops collecting the upstream flow.
            job.cancel()
            super.close()
        }
    }
    val output = PipedOutputStream(input)
    job = scope.launch {
        output.use {
            try {
                collect { chunk ->
                    ensureActive()
                    it.write(chunk)
                    it.flush()
                }
            } catch (e: Exception) {
                // Kept before use closes the pipe, so the reader never takes a failure for the end.
                input.failure = e
            }
        }
    }
    return input
}
