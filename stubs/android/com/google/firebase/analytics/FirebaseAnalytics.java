// Stand-in for Firebase Analytics, which can't run here: logs (tag "FirebaseAnalytics") each event
// with its parameters.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
  public static FirebaseAnalytics getInstance(Context context) {
    return new FirebaseAnalytics();
  }

  public void logEvent(String name, Bundle params) {
    StringBuilder text = new StringBuilder(name);
    for (String key : new java.util.TreeSet<>(params.keySet())) text.append(' ').append(key).append('=').append(params.get(key));
    Log.i("FirebaseAnalytics", text.toString());
  }
}
