package com.valsafen.android.internal.model

import com.valsafen.android.api.player.track.mediatrack.quality.AudioQuality

/**
 * An audio quality as the player keeps it.
 */
class AudioQualityImpl(
    private val id: String?,
    private val uid: Int,
    private val name: String?,
    private val bandwidth: Long,
    private var codecs: String?,
    private val minSamplingRate: Long,
    private val maxSamplingRate: Long,
) : AudioQuality {
    override fun getId(): String? = id
    override fun getUid(): Int = uid
    override fun getName(): String? = name
    override fun getBandwidth(): Long = bandwidth
    override fun getCodecs(): String? = codecs
    fun getMinAudioSamplingRate(): Long = minSamplingRate
    fun getMaxAudioSamplingRate(): Long = maxSamplingRate

    /**
     * Only the codecs can become known later; the rest is fixed.
     */
    fun update(codecs: String? = this.codecs) {
        this.codecs = codecs
    }
}
