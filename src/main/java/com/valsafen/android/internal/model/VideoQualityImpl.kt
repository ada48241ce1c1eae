package com.valsafen.android.internal.model

import com.valsafen.android.api.player.track.mediatrack.quality.VideoQuality

/**
 * A video quality as the player keeps it.
 */
class VideoQualityImpl(
    private val id: String?,
    private val uid: Int,
    private val name: String?,
    private val bandwidth: Long,
    private var codecs: String?,
    private val width: Int,
    private val height: Int,
    private var frameRate: Double?,
    private var firstFrame: Double?,
) : VideoQuality {
    override fun getId(): String? = id
    override fun getUid(): Int = uid
    override fun getName(): String? = name
    override fun getBandwidth(): Long = bandwidth
    override fun getCodecs(): String? = codecs
    override fun getWidth(): Int = width
    override fun getHeight(): Int = height
    fun getFrameRate(): Double? = frameRate
    fun getFirstFrame(): Double? = firstFrame

    /**
     * Codecs, frame rate and first frame become known once the engine has seen the stream.
     */
    fun update(codecs: String? = this.codecs, frameRate: Double? = this.frameRate, firstFrame: Double? = this.firstFrame) {
        this.codecs = codecs
        this.frameRate = frameRate
        this.firstFrame = firstFrame
    }
}
