// Stand-in for React Native's ReactActivityDelegate. Where the real one starts the JS app, this one
// logs (tag "ReactNative") the component name and the launch options that the front end would be
// started with, and each new intent that it would hand on.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class ReactActivityDelegate {
  private final String mMainComponentName;

  public ReactActivityDelegate(Activity activity, String mainComponentName) {
    mMainComponentName = mainComponentName;
  }

  protected Bundle getLaunchOptions() {
    return null;
  }

  public String getMainComponentName() {
    return mMainComponentName;
  }

  public void onCreate(Bundle savedInstanceState) {
    Log.i("ReactNative", "startApp " + getMainComponentName() + " " + getLaunchOptions());
  }

  public boolean onNewIntent(Intent intent) {
    Log.i("ReactNative", "onNewIntent " + intent.getData());
    return true;
  }
}
