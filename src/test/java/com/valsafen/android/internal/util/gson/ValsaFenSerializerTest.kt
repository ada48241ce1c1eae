/*
 * Tests JSON reading and writing of source descriptions, content-protection requests and
 * responses, ID3 frames and ASCII-escaped JSON. While reading, polymorphic fields such as DRM,
 * SSAI and the source's kind are chosen from integration and id values in the JSON. Custom SSAI
 * kinds are resolved through a registry that must hold a serializer before such JSON is read.
 * Unknown values fail with JsonParseException.
 */
package com.valsafen.android.internal.util.gson

import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.valsafen.android.api.contentprotection.Request
import com.valsafen.android.api.contentprotection.RequestMethod
import com.valsafen.android.api.contentprotection.Response
import com.valsafen.android.api.player.track.texttrack.id3.ID3Frame
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.api.source.addescription.AdDescription
import com.valsafen.android.api.source.drm.preintegration.AxinomDRMConfiguration
import com.valsafen.android.api.source.drm.preintegration.KeyOSDRMConfiguration
import com.valsafen.android.api.source.drm.preintegration.KeyOSKeySystemConfiguration
import com.valsafen.android.api.source.mediatailor.MediaTailorSource
import com.valsafen.android.api.source.metadata.MetadataDescription
import com.valsafen.android.api.source.ssai.CustomSsaiDescription
import com.valsafen.android.api.source.ssai.CustomSsaiDescriptionRegistry
import com.valsafen.android.api.source.ssai.dai.GoogleDaiLiveConfiguration
import com.valsafen.android.api.source.ssai.dai.GoogleDaiVodConfiguration
import com.valsafen.android.internal.util2.JsonUtil
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ValsaFenSerializerTest {

    /**
     * Its integration name spots is the key under which the first test registers a serializer.
     */
    private class SpotSsai(val spot: String) : CustomSsaiDescription("spots")

    /**
     * An empty AdDescription subclass, used to check what the cached form keeps of ads.
     */
    private class Preroll : AdDescription()

    @Test
    fun sourceDescriptionRoundTripKeepsEachModelsKind() {
        /**
         * The serializer writes only the spot field and reads it back from the parsed object; it
         * is registered before both toJson and fromJson run.
         */
        CustomSsaiDescriptionRegistry.register("spots", object : CustomSsaiDescriptionRegistry.Serializer<SpotSsai> {
            override fun fromJson(json: String) = SpotSsai(JsonParser.parseString(json).asJsonObject["spot"].asString)
            override fun toJson(description: SpotSsai) = """{"spot":"${description.spot}"}"""
        })
        val keyOs = KeyOSDRMConfiguration.Builder().customdata("cd")
            .widevine(KeyOSKeySystemConfiguration("https://license.test/wv", "wv-data")).build()
        val source = SourceDescription.Builder(
            TypedSource.Builder("https://media.test/a.mpd").type(SourceType.DASH).drm(keyOs)
                .ssai(GoogleDaiVodConfiguration("key", "cms", "video")).build(),
            TypedSource.Builder("https://media.test/b.m3u8").type(SourceType.HLS)
                .drm(AxinomDRMConfiguration("token", null, null)).ssai(SpotSsai("mid")).build(),
        ).poster("https://media.test/poster.png").metadata(MetadataDescription(mapOf("title" to "A")))
            .ads(Preroll()).build()

        /**
         * The two sources carry different DRM and SSAI kinds, so the casts below check that each
         * reads back as the class it was written as, with its fields.
         */
        val json = ValsaFenSerializer.toJson(source)
        val read = ValsaFenSerializer.fromJson(json, SourceDescription::class.java)

        val first = read.sources[0]
        val drm = first.drm as KeyOSDRMConfiguration
        assertEquals("cd", drm.customdata)
        assertEquals("wv-data", drm.widevine.customdata)
        assertEquals("https://license.test/wv", drm.widevine.licenseAcquisitionURL)
        assertEquals("video", (first.ssai as GoogleDaiVodConfiguration).videoId)
        assertEquals(SourceType.DASH, first.type)
        val second = read.sources[1]
        assertEquals("token", (second.drm as AxinomDRMConfiguration).token)
        assertEquals("mid", (second.ssai as SpotSsai).spot)
        assertEquals("A", read.metadata!!.data!!["title"])
        assertEquals("https://media.test/poster.png", read.poster)
        // The cached form drops the ads, which the cache cannot rebuild.
        assertNull(ValsaFenSerializer.fromJsonCache(json)!!.ads[0])
    }

    @Test
    fun typedSourceReadsContentProtectionAsDrmAndPicksTheIntegration() {
        // The first source names its DRM under contentProtection and carries an integration on the
        // source itself; the second carries a live SSAI.
        val json = """{"sources":[
            {"src":"https://media.test/a.m3u8","integration":"aws-mediatailor",
             "contentProtection":{"integration":"axinom","token":"t"}},
            {"src":"https://media.test/live.m3u8","ssai":{"integration":"google-dai","availabilityType":"live","assetKey":"k"}}
        ]}"""
        val read = ValsaFenSerializer.fromJson(json, SourceDescription::class.java)
        // The source-level integration value picks the TypedSource subclass, and the
        // contentProtection object is read into drm.
        assertTrue(read.sources[0] is MediaTailorSource)
        assertEquals("t", (read.sources[0].drm as AxinomDRMConfiguration).token)
        // availabilityType live selects the live configuration class.
        assertEquals("k", (read.sources[1].ssai as GoogleDaiLiveConfiguration).assetKey)

        // An unknown DRM integration and an unknown availabilityType both stop the read with
        // JsonParseException rather than leaving the field null.
        assertThrows(JsonParseException::class.java) {
            ValsaFenSerializer.fromJson("""{"sources":[{"src":"x","drm":{"integration":"nope"}}]}""", SourceDescription::class.java)
        }
        assertThrows(JsonParseException::class.java) {
            ValsaFenSerializer.fromJson("""{"sources":[{"src":"x","ssai":{"integration":"google-dai","availabilityType":"other"}}]}""", SourceDescription::class.java)
        }
    }

    @Test
    fun asciiJsonEscapesEveryNonAsciiCharacter() {
        assertEquals("{\"title\":\"caf\\u00e9 \\u2603\",\"n\":null}", JsonUtil.jsonStringifyAscii(linkedMapOf("title" to "café ☃", "n" to null)))
    }

    @Test
    fun id3FramesArePickedByTheirId() {
        // Each frame is read from the same JSON apart from its id, so the id alone picks the
        // class; an id matching no known kind falls to Unknown.
        fun frame(id: String) = ValsaFenSerializer.fromJson("""{"id":"$id","text":"x"}""", ID3Frame::class.java)
        assertTrue(frame("COMM") is ID3Frame.Comments)
        assertTrue(frame("APIC") is ID3Frame.AttachedPicture)
        assertTrue(frame("TIT2") is ID3Frame.Text)
        assertTrue(frame("WXXX") is ID3Frame.Url)
        assertTrue(frame("YMID") is ID3Frame.Yospace)
        assertTrue(frame("ZZZZ") is ID3Frame.Unknown)
    }

    @Test
    fun contentProtectionRequestAndResponseKeepTheirBodies() {
        val request = Request("https://license.test/wv").apply {
            method = RequestMethod.POST
            headers = mapOf("A" to "1")
            // The body includes a zero and a negative byte, which must survive the round trip
            // unchanged.
            body = byteArrayOf(1, 2, 3, 0, -1)
        }
        val read = ValsaFenSerializer.fromJson(ValsaFenSerializer.toJson(request), Request::class.java)
        assertEquals(RequestMethod.POST, read.method)
        assertEquals(mapOf("A" to "1"), read.headers)
        assertArrayEquals(byteArrayOf(1, 2, 3, 0, -1), read.body)

        // The nested request is written by toJson and read inside the response, and the body
        // string is read into bytes as the assert checks.
        val response = ValsaFenSerializer.fromJson(
            """{"request":${ValsaFenSerializer.toJson(request)},"url":"u","status":200,"statusText":"OK",
               "headers":{"B":"2"},"body":"AAE="}""", Response::class.java
        )
        assertEquals("https://license.test/wv", response.request.url)
        assertArrayEquals(byteArrayOf(0, 1), response.body)
        assertEquals(200, response.status)
    }
}
