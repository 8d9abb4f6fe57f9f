// Stand-in for React Native's DefaultNewArchitectureEntryPoint: the stand-in runtime has no Fabric.
package com.facebook.react.defaults;

public final class DefaultNewArchitectureEntryPoint {
  public static boolean fabricEnabled = false;
}
