/*
 * Hosts a single ExoPlayer-backed media library session, for clients such as Android Auto, and
 * reports listening analytics. onCreate builds the player with a data source chain that can
 * rewrite each stream URI before it loads. It attaches a listener that logs a view whenever a new
 * trackingId arrives and then logs a play according to that item's tracking mode, and it loads
 * encrypted user preferences into APIDirectus. Play logging shares state between the listener, a
 * 500 ms Timer and the main-thread handler: shouldLogPlay gates logging, playbackDuration counts
 * seconds, and lastTrackingId decides what counts as a new item.
 */
package com.fenretro.androidauto

import android.app.PendingIntent
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.media3.common.AudioAttributes
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.ResolvingDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.util.EventLogger
import androidx.media3.session.MediaLibraryService
import androidx.media3.session.MediaSession
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.fenretro.R
import java.util.Timer
import java.util.TimerTask
import java.util.UUID
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json

class FenretroMediaBrowserService : MediaLibraryService() {
    private lateinit var mediaLibrarySession: MediaLibrarySession
    /**
     * trackingId of the item whose view was last logged, compared on every media item transition.
     */
    private var lastTrackingId: String? = null

    private lateinit var analyticsService: AnalyticsService

    private var playbackTimer: Timer? = null
    /**
     * Seconds counted in 0.5 steps for the current item; pausing stops the timer but keeps this
     * value, so the 15 seconds can build up across several play sessions.
     */
    private var playbackDuration: Double = 0.0

    /**
     * True from a new item's view until its royalty play is logged, so each trackingId is logged
     * as played at most once in a row.
     */
    private var shouldLogPlay: Boolean = false

    /**
     * Timer tasks run on the Timer's own thread, so work that touches the player is posted back to
     * the main looper through this handler.
     */
    val handler = Handler(Looper.getMainLooper())

    override fun onCreate() {
        super.onCreate()
        // Opens the app's launch activity when the session is tapped; stays null if the package
        // has no launch intent.
        val sessionActivityPendingIntent =
            packageManager?.getLaunchIntentForPackage(packageName)?.let {
                PendingIntent.getActivity(this, 0, it, PendingIntent.FLAG_IMMUTABLE)
            }

        analyticsService = AnalyticsService(this)

        val httpDataSourceFactory = DefaultHttpDataSource.Factory()

        // Streams from the secure host are signed before loading unless already pre-signed
        val resolver =
            ResolvingDataSource.Resolver { dataSpec ->
                val isPreSigned = dataSpec.uri.query?.contains("Policy=") ?: false
                val isBayard = dataSpec.uri.host == "secure.audio.example"

                if (isBayard && !isPreSigned) {
                    // The third path segment is taken as the sku, e.g. path /a/b/X/f.mp3 gives
                    // segments [a, b, X, f.mp3] and sku X.
                    val sku: String = dataSpec.uri.pathSegments.get(2)
                    // Blocks the thread that opens the data source until the token is fetched and
                    // the URL signed.
                    runBlocking {
                        val token: String = APIFenretro.getMbBooksToken()
                        val signedUrl = APIHorizon.signUrl(sku, dataSpec.uri.toString(), token)
                        dataSpec.withUri(Uri.parse(signedUrl))
                    }
                } else {
                    // Every other URI passes through unchanged.
                    dataSpec.withUri(dataSpec.uri)
                }
            }

        val resolvingDataSourceFactory = ResolvingDataSource.Factory(httpDataSourceFactory, resolver)

        val mediaSourceFactory = DefaultMediaSourceFactory(this).setDataSourceFactory(resolvingDataSourceFactory)

        // Passing true lets the player handle audio focus itself.
        val player = ExoPlayer.Builder(this).setMediaSourceFactory(mediaSourceFactory).setAudioAttributes(AudioAttributes.DEFAULT, true).build()
        player.addAnalyticsListener(EventLogger())

        player.addListener(
            object : Player.Listener {
                override fun onIsPlayingChanged(isPlaying: Boolean) {
                    if (!shouldLogPlay) return

                    if (isPlaying) {
                        player.currentMediaItem?.let { logPlay(it) }
                    } else {
                        // Pausing only halts counting; playbackDuration is kept for when playback
                        // resumes.
                        stopDelayedLogTimer()
                    }
                }

                override fun onMediaItemTransition(
                    mediaItem: MediaItem?,
                    reason: Int,
                ) {
                    super.onMediaItemTransition(mediaItem, reason)
                    // A cleared queue reports no item, which has nothing to log.
                    val metadata = mediaItem?.localConfiguration?.tag as? FenretroMetadata ?: return

                    // log only when a new MediaItem is selected
                    if (lastTrackingId != metadata.trackingId) {
                        lastTrackingId = metadata.trackingId
                        // The counter is reset, and the previous item's timer stopped, only when a
                        // different trackingId arrives.
                        stopDelayedLogTimer()
                        playbackDuration = 0.0

                        logView(mediaItem!!)

                        // If the item starts while already playing, onIsPlayingChanged may not
                        // fire, so the play is logged now; otherwise logging waits for playback to
                        // begin. Either way a later pause or play of this item is followed.
                        shouldLogPlay = true
                        // Whether playback is already running decides if the play is logged now or
                        // left for onIsPlayingChanged.
                        if (player.isPlaying) {
                            logPlay(mediaItem)
                        }
                    }
                }
            },
        )

        val callback = FenretroMediaLibrarySessionCallback(analyticsService)

        mediaLibrarySession =
            MediaLibrarySession.Builder(this, player, callback)
                .setId("react-native-track-player-${UUID.randomUUID()}")
                .setSessionActivity(sessionActivityPendingIntent!!)
                .build()

        readSharedPrefs()

        TreeNode.audioPubIconUri = Uri.parse("android.resource://" + packageName + "/" + R.drawable.menu_book)
        TreeNode.mediaIdCachePrefix = "200525-"

        ImageProvider.imageCachePrefix = "/200525"
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        val player = mediaLibrarySession.player
        // Stops the service only when nothing would keep playing, so active playback survives the
        // app's task being swiped away.
        if (!player.playWhenReady || player.mediaItemCount == 0) {
            stopSelf()
        }
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaLibrarySession = mediaLibrarySession

    override fun onDestroy() {
        // The session is released before the player it wraps.
        mediaLibrarySession.release()
        mediaLibrarySession.player.release()
        clearListener()
        super.onDestroy()
    }

    private fun logView(item: MediaItem) {
        // Items without a trackingTitle log no view; a publication type picks the publication
        // view, otherwise a content view with the license name.
        val metadata = item.localConfiguration?.tag as FenretroMetadata
        metadata.trackingTitle?.let { title ->
            if (metadata.audioPublicationType != null) {
                analyticsService.trackAudioPublicationView(title, metadata.audioPublicationType)
            } else {
                analyticsService.trackAudioContentView(title, metadata.licenseName)
            }
        }
    }

    private fun startDelayedLogTimer() {
        // A timer already running is replaced, so that only one counts.
        stopDelayedLogTimer()
        playbackTimer = Timer()
        playbackTimer?.schedule(
            object : TimerTask() {
                override fun run() {
                    // The first tick runs at once and the rest every 500 ms, so the 30th tick
                    // reaches 15.0 about 14.5 seconds after counting starts.
                    playbackDuration += 0.5

                    // Once 15 seconds have elapsed send a log
                    if (playbackDuration >= 15.0) {
                        stopDelayedLogTimer()
                        // Posted to the main thread because logContentPlayRoyalties reads the
                        // player's current item.
                        handler.post {
                            logContentPlayRoyalties()
                        }
                    }
                }
            },
            0,
            500,
        )
    }

    private fun stopDelayedLogTimer() {
        playbackTimer?.cancel()
        playbackTimer = null
    }

    private fun logContentPlayRoyalties() {
        // Cleared first, so later play and pause changes on this item log nothing until a
        // different trackingId arrives.
        shouldLogPlay = false

        // The item playing when the log fires is used, which may differ from the one that started
        // the timer only if a transition did not stop it.
        mediaLibrarySession.player.currentMediaItem?.let {
            val metadata = it.localConfiguration?.tag as FenretroMetadata
            metadata.trackingId?.let { trackingId ->
                APIFenretro.logContentPlayRoyalties(trackingId, metadata.licenseId)
            }
        }
    }

    private fun logPlay(item: MediaItem) {
        // Modes other than PLAYED and PLAYED_15S log no play.
        val trackingMode = item.localConfiguration?.tag.let { (it as FenretroMetadata).trackingMode }

        if (trackingMode == GQLTrackingMode.PLAYED.rawValue) {
            logContentPlayRoyalties()
        } else if (trackingMode == GQLTrackingMode.PLAYED_15S.rawValue) {
            startDelayedLogTimer()
        }
    }

    private fun readSharedPrefs() {
        // The master key is built with the AES256-GCM scheme and guards the encrypted preference
        // file opened below.
        val masterKey: MasterKey =
            MasterKey
                .Builder(this)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build()

        try {
            val sharedPrefs: SharedPreferences =
                EncryptedSharedPreferences.create(
                    this,
                    "RN_ENCRYPTED_STORAGE_SHARED_PREF",
                    masterKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
                )

            // A lenient parser that ignores unknown keys and coerces invalid values to their
            // defaults, so partly mismatched stored JSON can still decode.
            val prefs =
                Json {
                    ignoreUnknownKeys = true
                    isLenient = true
                    encodeDefaults = true
                    prettyPrint = true
                    coerceInputValues = true
                    explicitNulls = false
                }.decodeFromString(Prefs.serializer(), sharedPrefs.getString("userDataStorageKey", "") ?: "")

            // The decoded subscription flag and sku lists are handed to APIDirectus.
            APIDirectus.setSubscriber(prefs.isSubscriber)
            APIDirectus.setAudioBookSkus(prefs.audioBookSkus)
            APIDirectus.setAudioPressSkus(prefs.audioPressSkus)
        } catch (error: Throwable) {
            // Any failure to open the file or decode the stored JSON deletes the whole preference
            // file, and APIDirectus is left without these values.
            deleteSharedPreferences("RN_ENCRYPTED_STORAGE_SHARED_PREF")
        }
    }

    companion object {
        private const val CHANNEL_ID = "fenretro_androidauto_notification_channel_id"
        private const val NOTIFICATION_ID = 123
    }
}
