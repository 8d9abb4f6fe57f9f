package com.fenretro.androidauto

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import androidx.media3.session.MediaBrowser
import androidx.media3.session.MediaSessionService
import androidx.media3.session.SessionToken
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import org.robolectric.RuntimeEnvironment
import java.time.Duration
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import stubs.AndroidKeyStore

// Does the device's and the car's part for the tests and the car example: the keystore, the
// purchases that the signed-in front end stores, binding the service, connecting a browser and
// opening artwork.
object Car {
    /**
     * Read again on each access, so it always gives the application of the test that is running
     * now.
     */
    val context: Context get() = RuntimeEnvironment.getApplication()

    /**
     * future.get with a zero timeout throws TimeoutException once the deadline (20 s by default)
     * passes with the future still pending, instead of blocking the test.
     */
    fun <T> await(future: Future<T>, seconds: Long = 20): T {
        val deadline = System.currentTimeMillis() + seconds * 1000
        while (!future.isDone && System.currentTimeMillis() < deadline) {
            // idle() runs only the tasks that are due now and leaves the looper's clock where it
            // is.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return future.get(0, TimeUnit.SECONDS)
    }

    // Advances the main looper's clock, and with it the player, until the condition holds.
    fun until(seconds: Long = 20, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + seconds * 1000
        while (!condition()) {
            // Throws IllegalStateException("timed out") on the first check made after the
            // deadline.
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(5)
        }
    }

    // The car opens artwork on a binder thread, not the main one.
    fun openArtwork(uri: Uri): Bitmap = Executors.newSingleThreadExecutor().submit<Bitmap> {
        // Any failure inside the task comes back from get() wrapped in an ExecutionException,
        // which ImageProviderTest relies on.
        context.contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it) }
    }.get()

    fun storePurchases(userData: String) {
        AndroidKeyStore.install()
        val masterKey = MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
        EncryptedSharedPreferences.create(
            context,
            "RN_ENCRYPTED_STORAGE_SHARED_PREF",
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        ).edit().putString("userDataStorageKey", userData).commit()
    }

    fun connect(): Pair<ServiceController<FenretroMediaBrowserService>, MediaBrowser> {
        AndroidKeyStore.install()
        // create() runs the service's onCreate, so the service exists before any browser binds.
        val service = Robolectric.buildService(FenretroMediaBrowserService::class.java).create()
        val component = ComponentName(context, FenretroMediaBrowserService::class.java)
        // Registers the binder returned by onBind, so that a bind to this component reaches this
        // service instance instead of creating another.
        shadowOf(RuntimeEnvironment.getApplication())
            .setComponentNameAndServiceForBindService(component, service.get().onBind(Intent(MediaSessionService.SERVICE_INTERFACE)))
        // The controller is returned along with the browser, so that tests can reach the service
        // and destroy it.
        return service to await(MediaBrowser.Builder(context, SessionToken(context, component)).buildAsync())
    }
}
