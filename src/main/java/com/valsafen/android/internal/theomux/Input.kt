/*
 * A byte range of an array, with optional metadata, passed to the Transmuxer's native conversions.
 */
package com.valsafen.android.internal.theomux

import androidx.annotation.Keep

import java.nio.ByteBuffer

@Keep
class Input (
    val data: ByteArray,
    val offset: Int = 0,
    val length: Int = data.size,
    val metadata: InputMetadata?
) {

    @JvmOverloads
    constructor(data: ByteArray, metadata: InputMetadata? = null): this(data, 0, data.size, metadata)

    /**
     * Spans the buffer's position to its limit in the backing array; array() throws for direct or
     * read-only buffers.
     */
    constructor(buffer: ByteBuffer, metadata: InputMetadata? = null): this(
        buffer.array(),
        buffer.arrayOffset() + buffer.position(),
        buffer.remaining(),
        metadata
    )
}
