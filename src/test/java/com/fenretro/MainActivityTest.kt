/*
 * Starts MainActivity under Robolectric and checks its effects through what it logs. The
 * ReactNative tag carries the startApp call with its launch bundle, and the Batch tag carries the
 * new intents.
 */
package com.fenretro

import android.content.Intent
import android.net.Uri
import androidx.core.view.WindowInsetsControllerCompat
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    @Test
    fun startRunsTheFrontEndWithTheSystemBarsHidden() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        assertEquals(Stage.RESUMED, ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity))
        // With no intent data the launch bundle is empty; with a deep link it gets initialUrl, as
        // the next test checks.
        assertEquals(listOf("startApp Fenretro Bundle[{}]"), logs("ReactNative"))
        val insetsController = WindowInsetsControllerCompat(activity.window, activity.window.decorView)
        // Hidden system bars are checked through their behaviour: they come back transiently on a
        // swipe.
        assertEquals(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, insetsController.systemBarsBehavior)
    }

    @Test
    fun deepLinksReachTheFrontEndAndBatch() {
        val first = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.fenretro.example/content/42"))
        val controller = Robolectric.buildActivity(MainActivity::class.java, first).setup()
        assertEquals(listOf("startApp Fenretro Bundle[{initialUrl=https://www.fenretro.example/content/42}]"), logs("ReactNative"))

        val next = Uri.parse("https://www.fenretro.example/content/43")
        // The new intent must replace the activity's intent and reach Batch. The ReactNative log
        // is not checked after it.
        controller.newIntent(Intent(Intent.ACTION_VIEW, next))

        assertEquals(next, controller.get().intent.data)
        assertEquals(listOf("onNewIntent $next"), logs("Batch"))
    }
}
