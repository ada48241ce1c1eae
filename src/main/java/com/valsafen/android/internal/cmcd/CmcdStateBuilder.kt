package com.valsafen.android.internal.cmcd

import com.valsafen.android.internal.player.ContentPlayer

/**
 * One recorded playback state, as the CMCD state history sends it.
 */
internal data class CmcdState(
    val state: String,
    val reason: String?,
    val error: String?,
    val start: Long,
    val duration: Long,
    val videoQuality: String?,
    val audioQuality: String?,
    val bufferLength: Int?,
    val latency: Int?,
    val throughput: Int?,
)

/**
 * The state being played: its start and the qualities at that moment, with the buffer, latency
 * and throughput measured while it lasts.
 */
internal class CmcdStateBuilder(
    val cmcdStateType: CmcdStateType,
    private val stateTypeReason: String? = null,
    private val error: String? = null,
    private val player: ContentPlayer,
) {
    private val start = System.currentTimeMillis()
    val videoTrackId: String? = player.videoTracks.firstOrNull()?.activeQuality?.id
    val audioTrackId: String? = player.audioTracks.firstOrNull { it.isEnabled }?.activeQuality?.id
    private val buffers = mutableListOf<Double>()
    private val latencies = mutableListOf<Double>()
    private val throughputs = mutableListOf<Double>()

    @Synchronized
    fun updateMeasurement() {
        buffers += calculateRemainingBuffer(player)
        player.latencyManager.currentLatency.takeIf { it.isFinite() }?.let { latencies += it * 1000 }
        throughputs += player.metrics.currentBandwidthEstimate / 1000
    }

    @Synchronized
    fun build(): CmcdState = CmcdState(
        cmcdStateType.value, stateTypeReason, error, start, System.currentTimeMillis() - start,
        videoTrackId, audioTrackId, buffers.averageOrNull(), latencies.averageOrNull(), throughputs.averageOrNull()
    )

    /** The same state, measured afresh from now. */
    fun cloneAndReset() = CmcdStateBuilder(cmcdStateType, stateTypeReason, error, player)

    private fun List<Double>.averageOrNull() = if (isEmpty()) null else hectoRound(average())
}
