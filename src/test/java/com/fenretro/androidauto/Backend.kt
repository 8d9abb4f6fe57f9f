package com.fenretro.androidauto

import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

// The servers that the app calls, in the test's JVM: the content API answers with the catalogue
// below, the service API, Horizon and the audio hosts record what they receive. The protected host
// name resolves to this machine through stubs/hosts.
class Backend : Dispatcher() {
    val server = MockWebServer()
    val seen = CopyOnWriteArrayList<Pair<String, String>>()

    init {
        server.dispatcher = this
        server.start()
        val base = server.url("/").toString()
        System.setProperty("fenretro.serviceBaseURL", "${base}api/")
        System.setProperty("fenretro.directusGraphQLURL", "${base}graphql")
        System.setProperty("fenretro.directusAssetsBaseUrl", "${base}assets/")
        System.setProperty("fenretro.horizonBaseURL", "${base}horizon/")
    }

    val audio get() = server.url("/audio/").toString()
    val secure get() = "http://secure.audio.example:${server.port}/books/audio"

    fun paths() = seen.map { it.first }

    fun bodies(path: String) = seen.filter { it.first == path }.map { it.second }

    override fun dispatch(request: RecordedRequest): MockResponse {
        val path = request.path!!
        val body = request.body.readUtf8()
        seen += path to body
        val answer = when {
            path == "/graphql" && "audio_screens" in body -> Json.encodeToString(GQLRoot(screens()))
            path == "/graphql" && "audio_publications" in body -> Json.encodeToString(GQLRoot(publications()))
            path == "/graphql" -> Json.encodeToString(GQLRoot(GQLSearch(listOf(c1(), c2()))))
            path.startsWith("/api/mbbooks/token") -> """{"token":"T1"}"""
            path == "/api/counters" -> "{}"
            path == "/horizon/sign" && request.getHeader("Authorization") == "Bearer T1" ->
                """{"url":"${Json.decodeFromString<Map<String, String>>(body)["url"]}?Policy=P&Signature=S"}"""
            else -> null
        }
        return when {
            answer != null -> MockResponse().setBody(answer)
            path.substringBefore('?').endsWith(".mp3") -> MockResponse().setBody(Buffer().write(mp3))
            else -> MockResponse().setResponseCode(404)
        }
    }

    // Silent MP3 frames (MPEG-1 layer III, 128 kbit/s, 44.1 kHz). Robolectric has no MP3 codec, so
    // the player plays no track and its position follows the clock, which the tests control.
    private val mp3 = ByteArray(200 * 417).also { for (i in it.indices step 417) byteArrayOf(-1, -5, -112, 100).copyInto(it, i) }

    private val l1 = GQLLicense("L1", "Licence 1")

    private fun content(id: String, ageMin: Int?, ageMax: Int?, urls: List<String>, mode: GQLTrackingMode, license: GQLLicense?) =
        GQLContent("contents", id, "Title $id", GQLFile("$id.png"), ageMin, ageMax,
            urls.mapIndexed { i, url -> GQLMedia("$id-${i + 1}", "Media ${i + 1}", url) }, license, mode)

    private fun c1() = content("c1", 3, 6, listOf("${audio}c1.mp3"), GQLTrackingMode.PLAYED, l1)
    private fun c2() = content("c2", null, 6, listOf("${audio}c2-1.mp3", "${audio}c2-2.mp3"), GQLTrackingMode.PLAYED, null)
    private fun c9() = content("c9", 10, 12, listOf("${audio}c9.mp3"), GQLTrackingMode.PLAYED, l1)

    private fun playlist(id: String, vararg contents: GQLContent) =
        GQLPlaylist("playlists", id, "Title $id", GQLFile("$id.png"), contents.map { GQLContentsIdWrapper(it) })

    private fun hero(id: String, vararg playlists: GQLPlaylist) =
        GQLHeroesId(GQLHero(id, "Hero $id", GQLFile("$id.png"), playlists.map { GQLPlaylistsIdWrapper(it) }))

    private fun item(content: GQLContent? = null, playlist: GQLPlaylist? = null) =
        GQLFeaturedItemIdWrapper(GQLFeaturedItemId(null, if (content != null) "content" else "playlist", content, playlist))

    // One screen for 3 to 6: c9 (10 to 12) fails the age check, c0 has no media, p2 and h3 are left
    // empty, h1 has one playlist, h2 two.
    private fun screens(): GQLAudioScreens {
        val p1 = playlist("p1", c2(), c9())
        val p2 = playlist("p2", c9())
        val p3 = playlist("p3", c1())
        val featured = listOf(
            item(c1()), item(c9()), item(content("c0", 3, 6, listOf(), GQLTrackingMode.PLAYED, null)),
            item(content("c3", 3, 6, listOf("$secure/SKU1/c3.mp3"), GQLTrackingMode.PLAYED, null)),
            item(content("c4", 3, 6, listOf("$secure/SKU1/c4.mp3?Policy=P0&Signature=S0"), GQLTrackingMode.DURATION, l1)),
            item(content("c5", 3, 6, listOf("${audio}c5.mp3"), GQLTrackingMode.PLAYED_15S, l1)),
            item(playlist = p1), item(playlist = p2),
        )
        return GQLAudioScreens(listOf(GQLAudioScreen("s1", "Petits", 3, 6,
            listOf(GQLFeaturedItemsListWrapper(GQLFeaturedItemsListId("À la une", featured))),
            listOf(hero("h1", p1), hero("h2", p1, p3), hero("h3", p2), GQLHeroesId(null)),
            listOf(GQLPlaylistsCollectionsIdWrapper(GQLPlaylistsCollection("pc1", "published", "Collection", listOf(p3, p2).map { GQLPlaylistsIdWrapper(it) }))),
        )))
    }

    private fun track(id: String, type: String, url: String?, vararg chapters: GQLAudioPublicationChapter) =
        GQLAudioPublicationTrack(type, id, "Track $id", null, url, null, chapters.toList())

    // Books: b1 (SKU1) has a track with audio, b2 (SKU2) a track with chapters, b3 (SKU3) isn't
    // bought in the tests; the press publication's only SKU isn't bought either.
    private fun publications(): GQLAudioPublicationWrapper {
        val book = "mbbooks_audio_book_tracks"
        return GQLAudioPublicationWrapper(listOf(
            GQLAudioPublication("ap1", "Books", null, listOf(
                GQLAudioPublicationContent("b1", "Book 1", null, "SKU1", listOf(track("t1", book, "$secure/SKU1/t1.mp3"))),
                GQLAudioPublicationContent("b2", "Book 2", null, "SKU2", listOf(track("t2", book, null,
                    GQLAudioPublicationChapter("ch1", "Chapter one", "$secure/SKU2/ch1.mp3", null, 1),
                    GQLAudioPublicationChapter("ch2", null, "$secure/SKU2/ch2.mp3", null, 2),
                    GQLAudioPublicationChapter("ch3", "No audio", null, null, 3)))),
                GQLAudioPublicationContent("b3", "Book 3", null, "SKU3", listOf(track("t3", book, "$secure/SKU3/t3.mp3"))),
            )),
            GQLAudioPublication("ap2", "Press", null, listOf(
                GQLAudioPublicationContent("n1", "Issue 1", null, "PRESS1", listOf(track("t4", "mbbooks_audio_press_tracks", "${audio}t4.mp3"))),
            )),
        ))
    }
}
