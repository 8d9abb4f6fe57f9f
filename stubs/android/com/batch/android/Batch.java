// Stand-in for Batch's push SDK (not served): logs (tag "Batch") each intent that it receives.
package com.batch.android;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public final class Batch {
  public static void onNewIntent(Activity activity, Intent intent) {
    Log.i("Batch", "onNewIntent " + intent.getData());
  }
}
