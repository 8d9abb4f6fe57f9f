/*
 * Runs the React Native root component full-screen and edge-to-edge, hands each new intent to
 * Batch, passes the launch intent's data URI to JavaScript as initialUrl, and starts the Cast
 * context.
 */
package com.fenretro

import android.content.Intent
import android.os.Bundle
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.batch.android.Batch
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate
import com.google.android.gms.cast.framework.CastContext

class MainActivity : ReactActivity() {

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Storing the new intent makes later reads of intent return it rather than the original
        // launch intent.
        setIntent(intent)
        Batch.onNewIntent(this, intent)
    }

  override fun getMainComponentName(): String = "Fenretro"
  override fun createReactActivityDelegate(): ReactActivityDelegate =
    object : DefaultReactActivityDelegate(
      this,
      mainComponentName,
      DefaultNewArchitectureEntryPoint.fabricEnabled // If you opted-in for the New Architecture, we enable the Fabric Renderer.
    ) {
      override fun getLaunchOptions(): Bundle {
        // A deep link intent yields a bundle with initialUrl set to its URI string, and no data
        // gives an empty bundle.
        if (intent.getData() != null) {
          val bundle = Bundle()
          bundle.putString("initialUrl", intent.getData().toString())
          return bundle
        }
        return Bundle()
      }
    }

  override fun onCreate(savedInstanceState: Bundle?) {
    // Passing null means no saved view state is restored when the activity is recreated.
    super.onCreate(null)
    // Lay the content out behind the system bars
    WindowCompat.setDecorFitsSystemWindows(window, false)

    // Hide system bars
    val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)
    windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
    windowInsetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

    try {
      // Cast initialization errors are swallowed so startup still completes.
      CastContext.getSharedInstance(this)
    } catch (_: Exception) {
    }
  }
}
