/*
 * Runs APIDirectus against a MockWebServer whose URL is put in the system property that
 * APIDirectus reads on each call. The global purchase state is set at the start of each test
 * through paid. Answers are queued in order, one per expected request, and the recorded requests
 * come back in the same order. The fixtures are built from two shared strings, so the same content
 * appears nested in playlists, heroes and collections.
 */
package com.fenretro.androidauto

import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Under Robolectric, as the app runs: kotlinx.coroutines looks for android.os.Build.
@RunWith(RobolectricTestRunner::class)
class APIDirectusTest {
    /**
     * Started in the initializer so the property is set before any test calls the API. JUnit
     * creates a new instance per test, so each test gets its own server and port.
     */
    private val server = MockWebServer().also {
        it.start()
        System.setProperty("fenretro.directusGraphQLURL", it.url("/graphql").toString())
    }

    private fun paid(isSubscriber: Boolean, books: List<String> = listOf()) {
        APIDirectus.setSubscriber(isSubscriber)
        APIDirectus.setAudioBookSkus(books)
        // Press SKUs are PRESS1 in every test, so a publication selling it is kept whatever the
        // book list.
        APIDirectus.setAudioPressSkus(listOf("PRESS1"))
    }

    /**
     * Wraps the given text as the data field; each call answers exactly one upcoming request.
     */
    private fun answer(data: String) = server.enqueue(MockResponse().setBody("""{"data":$data}"""))

    @After
    fun stop() = server.shutdown()

    /**
     * The null age_max and the null media title exercise nullable fields, and played_15s must
     * decode to GQLTrackingMode.PLAYED_15S.
     */
    private val content = """{"__typename":"contents","id":"c1","title":"Un","thumbnail_small":{"filename_disk":"c1.png"},
        "age_min":3,"age_max":null,"medias":[{"id":"m1","title":null,"url":"https://a/1.mp3"}],
        "license":{"id":"L1","name":"Licence"},"tracking_mode":"played_15s"}"""
    private val playlist = """{"__typename":"playlists","id":"p1","title":"Liste","thumbnail":{"filename_disk":"p1.png"},"contents":[{"contents_id":$content}]}"""

    @Test
    fun eachAnswerDecodesIntoTheModels() = runBlocking {
        paid(true, listOf("B1"))
        answer("""{"audio_screens":[{"id":"s1","name":"Petits","age_min":3,"age_max":6,
            "featured_items_lists":[{"featured_items_list_id":{"label":"Une","items":[{"featured_item_id":{"title":null,"item_type":"playlist","content":null,"playlist":$playlist}}]}}],
            "heroes":[{"heroes_id":{"id":"h1","name":"Héros","image":{"filename_disk":"h1.png"},"playlists":[{"playlists_id":$playlist}]}},{"heroes_id":null}],
            "playlists_collections":[{"playlists_collections_id":{"id":"pc1","status":"published","title":"Coll","playlists":[{"playlists_id":$playlist}]}}]}]}""")
        // single() also fails unless exactly one screen was decoded.
        val screen = APIDirectus.getAudioScreens().data.audioScreens.single()
        val c1 = GQLContent("contents", "c1", "Un", GQLFile("c1.png"), 3, null, listOf(GQLMedia("m1", null, "https://a/1.mp3")),
            GQLLicense("L1", "Licence"), GQLTrackingMode.PLAYED_15S)
        val p1 = GQLPlaylist("playlists", "p1", "Liste", GQLFile("p1.png"), listOf(GQLContentsIdWrapper(c1)))
        assertEquals(GQLAudioScreen("s1", "Petits", 3, 6,
            listOf(GQLFeaturedItemsListWrapper(GQLFeaturedItemsListId("Une", listOf(GQLFeaturedItemIdWrapper(GQLFeaturedItemId(null, "playlist", null, p1)))))),
            listOf(GQLHeroesId(GQLHero("h1", "Héros", GQLFile("h1.png"), listOf(GQLPlaylistsIdWrapper(p1)))), GQLHeroesId(null)),
            listOf(GQLPlaylistsCollectionsIdWrapper(GQLPlaylistsCollection("pc1", "published", "Coll", listOf(GQLPlaylistsIdWrapper(p1)))))), screen)
        // The range comes from age_min 3 and age_max 6.
        assertEquals(3..6, screen.ageRange)

        answer("""{"audio_publications":[{"id":"ap1","name":"Livres","logo_url":null,"contents":[{"id":"b1","title":"Livre","cover_url":"https://a/b1.png","sku":"B1",
            "tracks":[{"__typename":"mbbooks_audio_book_tracks","id":"t1","name":"Piste","image_url":null,"audio_url":null,"duration":60,
            "chapters":[{"id":"ch1","name":null,"audio_url":"https://a/ch1.mp3","duration":30,"number":1}]}]}]}]}""")
        // B1 is a bought SKU, so content b1 survives the filter.
        assertEquals(GQLAudioPublication("ap1", "Livres", null, listOf(GQLAudioPublicationContent("b1", "Livre", "https://a/b1.png", "B1", listOf(
            GQLAudioPublicationTrack("mbbooks_audio_book_tracks", "t1", "Piste", null, null, 60,
                listOf(GQLAudioPublicationChapter("ch1", null, "https://a/ch1.mp3", 30, 1))))))),
            APIDirectus.getAudioPublications().data.audioPublications.single())

        answer("""{"contents":[$content]}""")
        assertEquals(listOf(c1), APIDirectus.search("un \"deux\"").data.contents)
        // The first two recorded requests are the screens and publications queries. The third is
        // the search, whose variables must carry the quotes escaped as JSON.
        server.takeRequest()
        server.takeRequest()
        assertTrue(server.takeRequest().body.readUtf8().endsWith(""""variables":{"query":"un \"deux\""}}"""))
    }

    @Test
    fun onlyASubscriberGetsScreensAndSearchAndPublicationsKeepTheBoughtSkus() = runBlocking {
        paid(false, listOf("B1"))
        assertEquals(listOf<GQLAudioScreen>(), APIDirectus.getAudioScreens().data.audioScreens)
        assertEquals(listOf<GQLContent>(), APIDirectus.search("un").data.contents)
        // A count of zero shows the subscriber check happens before any request.
        assertEquals(0, server.requestCount)

        fun publication(id: String, vararg skus: String) = """{"id":"$id","name":"$id","logo_url":null,"contents":[${
            skus.joinToString(",") { """{"id":"$it","title":"$it","cover_url":null,"sku":"$it","tracks":[]}""" }}]}"""
        // In books, B1 is bought and B2 is not, and press keeps PRESS1. other holds only B3, ends
        // up empty and is dropped.
        answer("""{"audio_publications":[${publication("books", "B1", "B2")},${publication("press", "PRESS1")},${publication("other", "B3")}]}""")
        val publications = APIDirectus.getAudioPublications().data.audioPublications
        assertEquals(listOf("books" to listOf("B1"), "press" to listOf("PRESS1")), publications.map { p -> p.id to p.contents.map { it.sku } })
    }

    @Test
    fun aNon2xxAnswerThrows() {
        paid(true)
        server.enqueue(MockResponse().setResponseCode(500))
        // The 500 status makes query throw before anything is decoded.
        assertThrows(Exception::class.java) { runBlocking { APIDirectus.getAudioScreens() } }
    }
}
