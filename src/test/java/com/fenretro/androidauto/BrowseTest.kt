/*
 * Checks the browse tree, the search and the playing of items through a media3 MediaBrowser that
 * Car binds to the service, with answers served by a Backend whose server is shut down after each
 * test. Each test starts as a non-subscriber. Where a test needs purchases, it stores them before
 * Car.connect, which creates the service. Media ids carry the "200525-" prefix, which ids() strips
 * so that the checks compare bare ids.
 */
package com.fenretro.androidauto

import androidx.media3.common.MediaItem
import androidx.media3.session.MediaBrowser
import androidx.media3.session.SessionError
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BrowseTest {
    /**
     * A new Backend for each test instance; stop() shuts its server down after the test.
     */
    private val backend = Backend()
    /**
     * Purchases of a subscriber who owns the audiobook SKUs SKU1 and SKU2 and no press SKU, stored
     * in the form the front end writes.
     */
    private val subscriber = """{"isSubscriber":true,"audioBookSkus":["SKU1","SKU2"],"audioPressSkus":[]}"""

    @Before
    fun unpaid() {
        // Resets the purchase state that APIDirectus holds, so a test that stores no purchases
        // runs as a non-subscriber.
        APIDirectus.setSubscriber(false)
        APIDirectus.setAudioBookSkus(listOf())
        APIDirectus.setAudioPressSkus(listOf())
    }

    @After
    fun stop() = backend.server.shutdown()

    /**
     * Asks for the first page of up to 100 children and pumps the main looper until the future
     * completes; the whole LibraryResult is returned, so callers can check its resultCode on
     * errors.
     */
    private fun MediaBrowser.children(id: String) = Car.await(getChildren(id, 0, 100, null))

    /**
     * On an error result, value is null and the !! throws, so use children() when a failure is
     * expected.
     */
    private fun MediaBrowser.ids(id: String) = children(id).value!!.map { it.mediaId.removePrefix("200525-") }

    @Test
    fun browsesTheAgeScreensDownToAPlayableItem() {
        Car.storePurchases(subscriber)
        val (service, browser) = Car.connect()

        val root = Car.await(browser.getLibraryRoot(null)).value!!
        assertEquals("200525-ROOT", root.mediaId)
        val top = browser.children(root.mediaId).value!!
        // The title of the age screen holds a line break, and the check compares it as is.
        assertEquals(listOf("3 à 6\nans", "Médiathèque"), top.map { it.mediaMetadata.title.toString() })
        // The Médiathèque's artwork is an android.resource URI inside the app's package, not a web
        // image.
        assertEquals("android.resource://com.fenretro/2131231380", top.last().mediaMetadata.artworkUri.toString())
        // c9 fails the age check, c0 has no media, p2 and h3 are left empty: all are dropped.
        assertEquals(listOf("c1", "c3", "c4", "c5", "p1-3..6", "h1-3..6", "h2-3..6", "p3-3..6"), browser.ids("200525-s1"))
        // A hero with one playlist shows that playlist's contents; with two, the playlists.
        assertEquals(listOf("c2"), browser.ids("200525-h1-3..6"))
        assertEquals(listOf("p1-3..6", "p3-3..6"), browser.ids("200525-h2-3..6"))

        // Only an id is sent; the service must turn it into an item with a URI and a tag before
        // the player holds it, which until() waits for.
        browser.setMediaItem(MediaItem.Builder().setMediaId("200525-c1").build())
        val player = service.get().sessions.first().player
        Car.until { player.mediaItemCount == 1 }
        val item = player.currentMediaItem!!.localConfiguration!!
        assertEquals("${backend.audio}c1.mp3", item.uri.toString())
        assertEquals(FenretroMetadata(null, "L1", "Licence 1", "c1", "Title c1", "played"), item.tag)

        // An unknown id gives ERROR_BAD_VALUE both when it is browsed and when it is looked up as
        // a single item.
        assertEquals(SessionError.ERROR_BAD_VALUE, browser.children("200525-nothing").resultCode)
        assertEquals(SessionError.ERROR_BAD_VALUE, Car.await(browser.getItem("200525-nothing")).resultCode)
    }

    @Test
    fun theMediathequeHoldsTheBoughtPublications() {
        Car.storePurchases(subscriber)
        val (_, browser) = Car.connect()
        // Fetches the root's children before going into AUDIO_PUB; this result is not checked
        // here.
        browser.children(Car.await(browser.getLibraryRoot(null)).value!!.mediaId)

        // The press publication has no bought SKU, and b3 (SKU3) isn't bought.
        assertEquals(listOf("ap1"), browser.ids("200525-AUDIO_PUB"))
        // A track with audio is played directly; a track without gives its chapters that have audio.
        assertEquals(listOf("t1", "b2"), browser.ids("200525-ap1"))
        assertEquals(listOf("Chapter one", "Chapitre 2"), browser.children("200525-b2").value!!.map { it.mediaMetadata.title.toString() })
        val track = Car.await(browser.getItem("200525-t1")).value!!
        // t1 has its own audio, so it is a leaf that can be played rather than a folder.
        assertEquals(true, track.mediaMetadata.isPlayable)
    }

    @Test
    fun searchGivesTheMatchingContents() {
        Car.storePurchases(subscriber)
        val (service, browser) = Car.connect()

        Car.await(browser.search("Title", null))
        // Pulls the GraphQL variables out of the last request body with a lazy match up to the
        // first closing brace, so this check holds only while the variables hold no nested object.
        assertEquals("""{"query":"Title"}""", Regex(""""variables":(\{.*?\})""").find(backend.bodies("/graphql").last())!!.groupValues[1])
        // c1 has one media and plays directly; c2 has two and is browsed.
        val results = Car.await(browser.getSearchResult("Title", 0, 100, null)).value!!
        assertEquals(listOf("200525-c1" to true, "200525-c2" to false), results.map { it.mediaId to it.mediaMetadata.isPlayable })
        assertEquals(listOf("c2-1", "c2-2"), browser.ids("200525-c2"))

        // A child of a browsed content, c2-2, resolves to its own mp3 when it is played.
        browser.setMediaItem(MediaItem.Builder().setMediaId("200525-c2-2").build())
        val player = service.get().sessions.first().player
        Car.until { player.mediaItemCount == 1 }
        assertEquals("${backend.audio}c2-2.mp3", player.currentMediaItem!!.localConfiguration!!.uri.toString())
    }

    @Test
    fun aNonSubscriberSeesNoScreensAndFindsNothing() {
        val (_, browser) = Car.connect()

        // Without a subscription the root keeps only the Médiathèque, and it is empty.
        assertEquals(listOf("AUDIO_PUB"), browser.ids("200525-ROOT"))
        assertEquals(listOf<String>(), browser.ids("200525-AUDIO_PUB"))
        Car.await(browser.search("Title", null))
        assertEquals(listOf<MediaItem>(), Car.await(browser.getSearchResult("Title", 0, 100, null)).value)
        // The only path that the backend reports is /graphql: no audio, artwork or other API was
        // requested.
        assertEquals(listOf("/graphql"), backend.paths())
    }

    @Test
    fun anUnreadableStoreIsDeletedAndTheServiceRuns() {
        Car.storePurchases(subscriber)
        // Mode 0 is MODE_PRIVATE; this is the same encrypted file that storePurchases wrote.
        val prefs = Car.context.getSharedPreferences("RN_ENCRYPTED_STORAGE_SHARED_PREF", 0)
        // Entries whose names start with this prefix hold the EncryptedSharedPreferences keysets
        // and are kept, so the file still opens but its values can't be read back.
        val values = prefs.all.keys.filter { !it.startsWith("__androidx_security_crypto") }
        prefs.edit().apply { values.forEach { putString(it, "AAAA") } }.commit()

        val (_, browser) = Car.connect()

        // Connecting with the unreadable store deletes the file, and the service still answers, as
        // a non-subscriber whose root holds only AUDIO_PUB.
        assertFalse(File(Car.context.dataDir, "shared_prefs/RN_ENCRYPTED_STORAGE_SHARED_PREF.xml").exists())
        assertEquals(listOf("AUDIO_PUB"), browser.ids("200525-ROOT"))
    }
}
