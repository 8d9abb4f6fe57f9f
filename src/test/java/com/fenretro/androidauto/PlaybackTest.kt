/*
 * Checks what the service does while items play: it signs protected streams, logs one analytics
 * view for each new item, posts the played counters to the backend and stops when its task is
 * removed. The service is built lazily, and @Before touches it, so every test starts connected,
 * with subscriber purchases stored and the root already fetched. Car.until advances the player's
 * clock. wait() only runs due work while real time passes, and the 15-second counter needs real
 * time.
 */
package com.fenretro.androidauto

import android.os.Looper
import androidx.media3.common.MediaItem
import androidx.media3.session.MediaBrowser
import kotlinx.serialization.json.Json
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PlaybackTest {
    private val backend = Backend()
    private lateinit var browser: MediaBrowser
    private val service by lazy {
        Car.storePurchases("""{"isSubscriber":true,"audioBookSkus":["SKU1","SKU2"],"audioPressSkus":[]}""")
        Car.connect().also { (_, browser) ->
            this.browser = browser
            // Fetches the root's children before any item is played.
            Car.await(browser.getChildren("200525-ROOT", 0, 100, null))
        }.first
    }

    @Before
    fun connect() {
        service
    }

    @After
    fun stop() = backend.server.shutdown()

    /**
     * Waits until the player both plays and holds the requested id, so an earlier item still
     * playing does not end the wait.
     */
    private fun play(id: String) {
        browser.setMediaItem(MediaItem.Builder().setMediaId("200525-$id").build())
        browser.prepare()
        browser.play()
        Car.until { player.isPlaying && player.currentMediaItem?.mediaId == "200525-$id" }
    }

    /**
     * The player of the service's first session, read again on each access.
     */
    private val player get() = service.get().sessions.first().player

    // Lets real time pass, up to the condition, with the player's clock stopped: the 15-second timer
    // runs on real time.
    private fun wait(seconds: Double, until: () -> Boolean = { false }) {
        val end = System.currentTimeMillis() + (seconds * 1000).toLong()
        while (System.currentTimeMillis() < end && !until()) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun counters() = backend.bodies("/api/counters").map { Json.parseToJsonElement(it) }

    /**
     * Builds the expected counter body, adding the license part only when one is given:
     * counter("c2", null) gives {"content":{"id":"c2","collection":"contents"}}.
     */
    private fun counter(id: String, license: String?) = Json.parseToJsonElement(
        """{"content":{"id":"$id","collection":"contents"}${if (license != null) ""","license":{"externalId":"$license"}""" else ""}}""",
    )

    /**
     * Reads the lines that the analytics stub logged, each an event name followed by its
     * parameters sorted by key.
     */
    private fun views() = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }

    @Test
    fun aProtectedStreamIsSignedBeforeItLoads() {
        play("c3")
        val signed = "/books/audio/SKU1/c3.mp3?Policy=P&Signature=S"
        // Apart from GraphQL, artwork and counters, the first three distinct paths are the token,
        // the signing request and then the signed stream: the URL is signed before the audio
        // loads.
        assertEquals(listOf("/api/mbbooks/token?client_secret=YOUR_CLIENT_SECRET", "/horizon/sign", signed),
            backend.paths().filter { !it.startsWith("/graphql") && !it.startsWith("/assets") && !it.startsWith("/api/counters") }.distinct().take(3))
        assertEquals(mapOf("sku" to "SKU1", "url" to "${backend.secure}/SKU1/c3.mp3"), Json.decodeFromString<Map<String, String>>(backend.bodies("/horizon/sign").single()))

        // A pre-signed stream and a stream on another host load unchanged.
        play("c4")
        play("c1")
        // drop(1) skips the signed c3 request, so the check covers c4, which is already signed,
        // and c1, served from the plain audio path, and neither is signed again.
        assertEquals(listOf("/books/audio/SKU1/c4.mp3?Policy=P0&Signature=S0", "/audio/c1.mp3"),
            backend.paths().filter { it.contains(".mp3") }.drop(1).distinct())
        assertEquals(1, backend.bodies("/horizon/sign").size)
    }

    @Test
    fun eachNewItemLogsOneView() {
        // Playing t1 twice in a row logs it once; the view for t1 uses the publication event
        // instead of the content one.
        play("c1")
        play("t1")
        play("t1")
        assertEquals(listOf(
            "audio_content_view license_name=Licence 1 title=Title c1",
            "audio_publication_view title=Books type=mbbooks_audio_book_contents",
        ), views())
    }

    @Test
    fun playedPostsAtOnceAndDurationPostsNothing() {
        // c1 posts its counter with license L1, and c2-1 counts as its parent content c2, with no
        // license.
        play("c1")
        Car.until { counters().size == 1 }
        play("c2-1")
        Car.until { counters().size == 2 }
        play("c4")
        // One second after c4 starts, still no third counter has been posted.
        wait(1.0)
        assertEquals(listOf(counter("c1", "L1"), counter("c2", null)), counters())
    }

    @Test
    fun played15sPostsAfterFifteenSecondsOfPlayingAndAPauseKeepsTheCount() {
        play("c5")
        // About 5 s of real playing, then a pause: only 5 s have counted toward 15 s, so nothing
        // is posted.
        wait(5.0)
        browser.pause()
        wait(5.0) { !player.isPlaying }
        wait(3.0)
        assertEquals(listOf<Any>(), counters())

        browser.play()
        wait(5.0) { player.isPlaying }
        // About 5 s were played before the pause: the count reaches 15 s some 9 to 10 s after resuming.
        val resumed = System.currentTimeMillis()
        // At about 7 s after resuming, 12 s have played in all, so nothing is posted yet.
        wait(7.0)
        assertEquals(listOf<Any>(), counters())
        wait(9.0) { counters().isNotEmpty() }
        // The post arrives under 12 s after resuming, once the total played passes 15 s.
        assertTrue(System.currentTimeMillis() - resumed < 12_000)
        assertEquals(listOf(counter("c5", "L1")), counters())
    }

    // c5 (15 s) ends into c1 (logged at once), which ends into c5 again: leaving an item stops its
    // timer, and a pause after such a move stops the new one. Clearing the queue leaves no item.
    @Test
    fun theTimerFollowsTheItemThatPlaysThroughTheQueue() {
        // The queue holds c5, c1 and c5; the wait ends once the last c5 plays, and then it is
        // paused.
        browser.setMediaItems(listOf("c5", "c1", "c5").map { MediaItem.Builder().setMediaId("200525-$it").build() })
        browser.prepare()
        browser.play()
        Car.until { player.currentMediaItemIndex == 2 && player.isPlaying }
        browser.pause()
        // Up to 16 s for a second counter, which must not come, because the paused c5 stops its
        // timer.
        wait(16.0) { counters().size > 1 }
        assertEquals(listOf(counter("c1", "L1")), counters())

        browser.clearMediaItems()
        Car.until { player.mediaItemCount == 0 }
    }

    @Test
    fun aRemovedTaskStopsTheServiceUnlessSomethingPlays() {
        play("c1")
        // While an item plays, removing the task leaves the service running.
        service.get().onTaskRemoved(null)
        assertFalse(shadowOf(service.get()).isStoppedBySelf)

        browser.pause()
        Car.until { !player.playWhenReady }
        // Once playWhenReady is false, removing the task makes the service stop itself.
        service.get().onTaskRemoved(null)
        assertTrue(shadowOf(service.get()).isStoppedBySelf)

        // Destroying the service ends the browser's connection.
        service.destroy()
        Car.until { !browser.isConnected }
    }
}
