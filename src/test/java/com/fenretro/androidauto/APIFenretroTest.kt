/*
 * Checks APIFenretro against a MockWebServer set in the fenretro.serviceBaseURL property, once
 * with answers and once with the server shut down. The second test swaps the default uncaught
 * exception handler to record any error thrown on a background thread. It restores the previous
 * handler in finally, so later tests keep theirs.
 */
package com.fenretro.androidauto

import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Under Robolectric, as the app runs: kotlinx.coroutines looks for android.os.Build.
@RunWith(RobolectricTestRunner::class)
class APIFenretroTest {
    private val server = MockWebServer().also {
        it.start()
        System.setProperty("fenretro.serviceBaseURL", it.url("/api/").toString())
    }

    @After
    fun stop() = server.shutdown()

    @Test
    fun theCountryCodeComesFromTheGeolocationAndAnErrorThrows() {
        server.enqueue(MockResponse().setBody("""{"country":"France","countryCode":"FR","city":"Lyon"}"""))
        assertEquals("FR", runBlocking { APIFenretro.getCountryCode() })
        // The path shows that ip/geolocation is appended to the base URL ending in /api/.
        assertEquals("/api/ip/geolocation", server.takeRequest().path)

        server.enqueue(MockResponse().setResponseCode(403))
        assertThrows(Exception::class.java) { runBlocking { APIFenretro.getCountryCode() } }
    }

    @Test
    fun aPlayLogThatCannotReachTheServerIsDropped() {
        // Shutting the server first makes every connection fail.
        server.shutdown()
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        val uncaught = CopyOnWriteArrayList<Throwable>()
        Thread.setDefaultUncaughtExceptionHandler { _, error -> uncaught += error }
        try {
            APIFenretro.logContentPlayRoyalties("42", "L1")
            // Gives any background failure a second to reach the recording handler; a failure
            // raised later would not be seen.
            Thread.sleep(1000)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous)
        }
        assertEquals(listOf<Throwable>(), uncaught)
    }
}
