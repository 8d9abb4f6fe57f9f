/*
 * Walks a media library through a MediaBrowser, printing each item indented by depth and adding
 * playable items and artwork URIs to two lists as it goes. The browser field must be set before
 * print runs, because print fetches children through it. Both lists grow across the library walk
 * and both searches, so the item played is the first playable one met in that order. Playback then
 * runs by stepping Robolectric's main looper and sleeping in turn.
 */
package com.fenretro.androidauto

import androidx.media3.common.MediaItem
import androidx.media3.session.MediaBrowser
import android.net.Uri
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

// The car's part, against the stub server (stubs/server.py): connects to the service as Android
// Auto does, prints the tree a few levels deep and a search, and plays the first playable item.
// Run: mvn -B test -Dtest=CarExample (see README).
@RunWith(RobolectricTestRunner::class)
class CarExample {
    private lateinit var browser: MediaBrowser
    private val playable = mutableListOf<MediaItem>()
    private val artwork = mutableListOf<Uri>()

    /**
     * Recurses only into browsable items below depth 4, so a root printed at depth 0 shows at most
     * five levels. Each getChildren call asks for the first page of up to 100 children. A result
     * with a null value prints nothing below that item.
     */
    private fun print(item: MediaItem, depth: Int) {
        val metadata = item.mediaMetadata
        val kind = if (metadata.isPlayable == true) "playable ${item.localConfiguration?.uri ?: ""}" else "browsable"
        println("  ".repeat(depth) + "${metadata.title.toString().replace('\n', ' ')} [${item.mediaId}] $kind ${metadata.artworkUri ?: ""}")
        if (metadata.isPlayable == true) playable += item
        metadata.artworkUri?.let { artwork += it }
        if (metadata.isBrowsable == true && depth < 4) {
            Car.await(browser.getChildren(item.mediaId, 0, 100, null)).value?.forEach { print(it, depth + 1) }
        }
    }

    @Test
    fun browseSearchAndPlay() {
        val (_, browser) = Car.connect()
        this.browser = browser
        println("== library")
        print(Car.await(browser.getLibraryRoot(null)).value!!, 0)
        for (query in listOf("conte", "loup")) {
            println("== search \"$query\"")
            Car.await(browser.search(query, null))
            Car.await(browser.getSearchResult(query, 0, 100, null)).value!!.forEach { print(it, 1) }
        }
        // The first ImageProvider URI and the first resource.
        for (uri in artwork.distinctBy { it.scheme }) {
            val image = Car.openArtwork(uri)
            println("== artwork $uri: ${image.width}x${image.height}")
        }
        // The early return prints a message instead of failing, so a run with nothing playable
        // still passes.
        val item = playable.firstOrNull() ?: return println("== nothing playable: an unpaid user has no subscription and no purchases")
        println("== playing ${item.mediaMetadata.title} [${item.mediaId}]")
        // Only the media id is sent, as the car does; onAddMediaItems in the session callback
        // turns it back into the full item with its URI.
        browser.setMediaItem(MediaItem.Builder().setMediaId(item.mediaId).build())
        browser.prepare()
        browser.play()
        // Twenty seconds in all. Each round advances the main looper's clock by 500 ms, then
        // really sleeps 500 ms so that work on other threads, such as network calls, can progress
        // between rounds.
        repeat(40) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            Thread.sleep(500)
        }
        ShadowLog.getLogsForTag("FirebaseAnalytics").forEach { println("== view logged: ${it.msg}") }
        println("== player state ${browser.playbackState} (4 = ended); plays posted: see the stub server's output")
    }
}
