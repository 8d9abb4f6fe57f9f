package com.fenretro

import android.content.Intent
import android.net.Uri
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

// The launcher's part: starts MainActivity with a deep link and without, then hands it a new
// intent, and prints what the front end and Batch receive. Run: mvn -B test -Dtest=LauncherExample
@RunWith(RobolectricTestRunner::class)
class LauncherExample {
    private fun received() = ShadowLog.getLogs().filter { it.tag == "ReactNative" || it.tag == "Batch" }
        .forEach { println("  ${it.tag}: ${it.msg}") }.also { ShadowLog.clear() }

    @Test
    fun launch() {
        println("== start with https://www.fenretro.example/content/42")
        val activity = Robolectric.buildActivity(MainActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("https://www.fenretro.example/content/42"))).setup()
        received()
        println("== new intent with https://www.fenretro.example/playlist/7")
        activity.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.fenretro.example/playlist/7")))
        received()
        println("== start from the launcher, no URL")
        Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup()
        received()
    }
}
