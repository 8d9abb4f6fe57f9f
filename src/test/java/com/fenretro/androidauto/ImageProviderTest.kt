/*
 * Checks ImageProvider, which turns a web artwork URL into a content URI and serves the image
 * padded to a square and cached on disk. A MockWebServer, started for each test instance, serves
 * the image. mapUri must run before an open, because a content URI that it did not produce fails
 * without any network request. Artwork is opened through Car.openArtwork, off the main thread.
 */
package com.fenretro.androidauto

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import com.bumptech.glide.Glide
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.util.concurrent.ExecutionException
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ImageProviderTest {
    /**
     * Started as the field is set up, so server.url() works inside the test; stop() shuts it down.
     */
    private val server = MockWebServer().also { it.start() }

    // Glide's singleton outlives a test: an earlier one (media3 loads artwork through this provider)
    // leaves it with that test's application and cache folder.
    @Before
    fun freshGlide() = Glide.tearDown()

    @After
    fun stop() = server.shutdown()

    @Test
    fun artworkIsDownloadedPaddedToASquareAndCached() {
        val wide = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        val png = ByteArrayOutputStream().also { wide.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        server.enqueue(MockResponse().setBody(Buffer().write(png)))
        // The prefix names the subfolder of cacheDir where the downloaded file is kept, as the
        // exists() check below shows.
        ImageProvider.imageCachePrefix = "/200525"

        val uri = ImageProvider.mapUri(Uri.parse(server.url("/assets/wide.png").toString()))
        // The slash in the URL path becomes ':' in the name, which is encoded as %3A in the
        // content URI.
        assertEquals("content://tv.fenretro.androidauto/assets%3Awide.png", uri.toString())

        val square = Car.openArtwork(uri)
        // The 40×20 image is padded to 40×40 with 10 rows above and below, so row 5 is transparent
        // padding and row 20 falls inside the red original.
        assertEquals(40 to 40, square.width to square.height)
        assertEquals(Color.TRANSPARENT, square.getPixel(20, 5))
        assertEquals(Color.RED, square.getPixel(20, 20))
        assertTrue(File(Car.context.cacheDir, "/200525/assets:wide.png").exists())
        // The second open is served from the cache: it gives the square again, and the server
        // counted only one request.
        assertEquals(40, Car.openArtwork(uri).height)
        assertEquals(1, server.requestCount)
    }

    @Test
    fun anUriThatMapUriDidNotMakeIsNotFound() {
        // The FileNotFoundException from the provider reaches the test wrapped in
        // ExecutionException by openArtwork's get().
        val error = assertThrows(ExecutionException::class.java) { Car.openArtwork(Uri.parse("content://tv.fenretro.androidauto/assets%3Aother.png")) }
        assertTrue(error.cause is FileNotFoundException)
        assertEquals(0, server.requestCount)
    }
}
