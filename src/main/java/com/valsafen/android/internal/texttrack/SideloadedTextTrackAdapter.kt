/*
 * Downloads a sideloaded subtitle file, parses it and exposes it as a text track whose active cues
 * follow playback time. Construction starts a GET on an IO coroutine scope. The decoded body is
 * passed to the main scope, where the content's detected type picks a parser, the parse result is
 * kept in subtitle, and a TextTrackImpl is built, added to the list and filled with cues. Setting
 * the mode attaches or detaches a TIMEUPDATE listener, and each update compares the cues at the
 * current time with the track's active cues to fire enter and exit. destroy cancels both scopes
 * and disables the track.
 */
package com.valsafen.android.internal.texttrack

import android.text.SpannableString
import android.util.Log

import androidx.core.text.HtmlCompat

import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.event.player.TimeUpdateEvent
import com.valsafen.android.api.player.track.texttrack.TextTrackKind
import com.valsafen.android.api.player.track.texttrack.TextTrackMode
import com.valsafen.android.api.player.track.texttrack.TextTrackReadyState
import com.valsafen.android.api.player.track.texttrack.TextTrackType
import com.valsafen.android.api.source.TextTrackDescription
import com.valsafen.android.internal.cue.TextTrackCueImpl
import com.valsafen.android.internal.http.HttpRequest
import com.valsafen.android.internal.player.ContentPlayer
import com.valsafen.android.internal.player.track.texttrack.TextTrackImpl
import com.valsafen.android.internal.subtitleparser.SubtitleParser
import com.valsafen.android.internal.subtitleparser.SubtitleTrackData
import com.valsafen.android.internal.subtitles.SubtitleCue
import com.valsafen.android.internal.texttrackcontext.TextTrackList
import com.valsafen.android.internal.uid.CueUidGenerator
import com.valsafen.android.internal.util2.TimeConverter
import com.valsafen.android.internal.webvtt.WebVttEntry
import com.valsafen.android.internal.webvtt.WebVttParser

import java.io.IOException
import java.net.URL

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import org.json.JSONObject

internal class SideloadedTextTrackAdapter(
    private val player: ContentPlayer,
    private val textTrackDescription: TextTrackDescription,
    val textTrackList: TextTrackList
) : BaseTextTrackAdapter(), TextTrackImpl.Adapter {
    /**
     * Stays null until the download and parse succeed; updateActiveCues does nothing while it is
     * null.
     */
    override var textTrack: TextTrackImpl? = null
    private val ioScope: CoroutineScope = CoroutineScope(Dispatchers.IO)
    private val mainScope: CoroutineScope = MainScope()
    /**
     * Assigned in createTrack before the track object is built, so addCues and updateActiveCues
     * can read it.
     */
    private var subtitle: SubtitleTrackData? = null

    private var mode: TextTrackMode = TextTrackMode.DISABLED

    override fun getMode(): TextTrackMode = mode

    /**
     * SHOWING and HIDDEN register the time listener and DISABLED removes it; any other value only
     * stores the mode.
     */
    override fun setMode(value: TextTrackMode) {
            mode = value
            when (value) {
                TextTrackMode.SHOWING, TextTrackMode.HIDDEN -> {
                    attachListener()
                }
                TextTrackMode.DISABLED -> {
                    detachListener()
                }
                else -> {}
            }
    }

    /**
     * Kept in a field so the same instance is passed to both addEventListener and
     * removeEventListener.
     */
    private val timeupdateListener = EventListener<TimeUpdateEvent> { event -> onTimeUpdate(event) }

    /**
     * Property initializers run in declaration order, so both scopes and the listener already
     * exist when load starts.
     */
    init {
        load()
    }

    override fun destroy() {
        // A download still in flight adds no track afterwards.
        ioScope.cancel()
        mainScope.cancel()
        setMode(TextTrackMode.DISABLED)
    }

    private fun attachListener() {
        player.addEventListener(PlayerEventTypes.TIMEUPDATE, timeupdateListener)
        // Notifies the track that its mode changed; before the track exists nothing is notified.
        textTrack?.change()
    }

    private fun detachListener() {
        player.removeEventListener(PlayerEventTypes.TIMEUPDATE, timeupdateListener)
        textTrack?.change()
    }

    private fun onTimeUpdate(event: TimeUpdateEvent) {
        updateActiveCues(event.currentTime)
    }

    /**
     * Network I/O runs on the IO dispatcher, while track creation and list changes run on the main
     * scope. A MalformedURLException is an IOException, so a bad src is also only logged, and
     * textTrack stays null.
     */
    private fun load() {
        ioScope.launch {
            try {
                val response = HttpRequest(
                    method = "GET",
                    url = URL(textTrackDescription.src),
                    headers = HashMap()
                ).open()

                val content = response.getBody().decodeToString()
                mainScope.launch {
                    val textTrackImpl = createTrack(content)
                    textTrackImpl?.let {
                        textTrackList.addTrack(it)
                        addCues(it)
                    }
                    // Assigned after the cues are added; it is null when createTrack fails.
                    textTrack = textTrackImpl
                }
            } catch (e: IOException) {
                Log.w(LOG_TAG, "Failed to open text track file: ${e.message}")
            }
        }
    }

    /**
     * For each event time, takes the cues active at that time and adds those with non-null text.
     * The event time, converted from microseconds, is only used as the start of non-WebVTT cues.
     */
    private fun addCues(textTrackImpl: TextTrackImpl) {
        subtitle?.let {
            for (i in 0 until it.getEventTimeCount()) {
                val startTime = it.getEventTime(i)
                val cues = it.getCues(startTime)
                for (cue in cues) {
                    cue.text?.let { textTrackImpl.addCue(toCue(cue, TimeConverter.usToSeconds(startTime))) }
                }
            }
        }
    }

    /**
     * Cues are matched by id. For example, if a and b are active and the subtitle returns b and c
     * at this time, then c is looked up in the track's cues and entered, b is left alone, and a
     * exits. Enters are fired before exits.
     */
    private fun updateActiveCues(time: Double) {
        val textTrack = textTrack ?: return
        val activeCues = subtitle?.getCues(TimeConverter.secondsToUs(time))
        val oldActiveCues = textTrack.activeCues

        if (activeCues == null) {
            // Iterates a copy made by toList, so exitCue can change the active list without
            // disturbing the loop.
            for (activeCue in oldActiveCues.asList().toList()) {
                activeCue.exit()
                textTrack.exitCue(activeCue)
            }
            return
        }

        val newActiveCues = mutableListOf<TextTrackCueImpl>()
        val nolongerActive = oldActiveCues.asList().toMutableList()

        // for each cue that is in both sets, keep the existing cue, otherwise add cue
        for (activeCue in activeCues) {
            val oldActiveCue = oldActiveCues.getCueById(activeCue.id.toString())
            if (oldActiveCue == null) {
                // A cue that was never added to the track, such as one without text, is not
                // entered.
                val newActiveCue = textTrack.cues.getCueById(activeCue.id.toString())
                if (newActiveCue != null) {
                    newActiveCues.add(newActiveCue)
                }
            } else {
                nolongerActive.remove(oldActiveCue)
            }
        }

        for (newActiveCue in newActiveCues) {
            newActiveCue.enter()
            textTrack.enterCue(newActiveCue)
        }

        for (textTrackCue in nolongerActive) {
            textTrackCue.exit()
            textTrack.exitCue(textTrackCue)
        }
    }

    /**
     * A WebVTT entry uses its own start and end times, converted from microseconds to seconds. A
     * SpannableString is rendered to HTML with consecutive paragraph lines. Any other cue starts
     * at the given time and never ends, and its content string reads "null" when its text is null.
     */
    internal fun toCue(cue: SubtitleCue, start: Double): TextTrackCueImpl {
        return if (cue is WebVttEntry) {
            val startTime = TimeConverter.usToSeconds(cue.startTime)
            val endTime = TimeConverter.usToSeconds(cue.endTime)
            val content = cue.text?.let {
                if (it is SpannableString) HtmlCompat.toHtml(it, HtmlCompat.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE) else it.toString()
            }
            val element =
                JSONObject(mapOf("id" to cue.id, "startTime" to startTime, "endTime" to endTime, "content" to content))
            // Each cue gets a fresh uid from the generator, while its id string comes from the
            // subtitle cue.
            TextTrackCueImpl(cue.id.toString(), CueUidGenerator.nextCueUid(), startTime, endTime, element)
        } else {
            val element = JSONObject(mapOf("id" to cue.id, "content" to "${cue.text}"))
            TextTrackCueImpl(
                cue.id.toString(),
                CueUidGenerator.nextCueUid(),
                start,
                Double.POSITIVE_INFINITY,
                element
            )
        }
    }

    /**
     * The type is detected from the downloaded text itself. If no parser exists for it, the result
     * is null and subtitle is left unset.
     */
    private fun createTrack(body: String): TextTrackImpl? {
        val type = TextTrackTypeDetector.getTextTrackTypeFromString(body)
        val parser = createParser(type)

        if (parser == null) {
            Log.w(LOG_TAG, "Unable to parse subtitle of type: $type")
            return null
        }

        return try {
            subtitle = parser.parse(body, true)
            // A single generated uid serves as both the track's string id and its numeric uid.
            val uid = CueUidGenerator.nextTrackUid()

            val textTrackImpl = TextTrackImpl(
                uid.toString(),
                uid,
                textTrackDescription.label,
                textTrackDescription.srclang,
                textTrackDescription.kind?.type ?: TextTrackKind.SUBTITLES.type,
                readyState = TextTrackReadyState.LOADED,
                type = type,
                source = textTrackDescription.src,
                adapter = this
            )

            // A default track is switched to SHOWING as soon as it is created.
            if (textTrackDescription.isDefault) {
                textTrackImpl.setMode(TextTrackMode.SHOWING)
            }
            textTrackImpl
        } catch (e: IOException) {
            Log.w(LOG_TAG, "Failed to parse subtitle track: ${e.message}")
            null
        }
    }

    /**
     * Only WebVTT has a parser; every other type is logged and yields null.
     */
    private fun createParser(type: TextTrackType): SubtitleParser? {
        return when (type) {
            TextTrackType.WEBVTT -> WebVttParser()
            else -> {
                Log.w(LOG_TAG, "Unsupported text track type")
                null
            }
        }
    }

    private companion object {
        private const val LOG_TAG = "SideloadedTextTrack"
    }
}
