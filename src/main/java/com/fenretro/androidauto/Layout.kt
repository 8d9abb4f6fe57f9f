/*
 * Two ways to arrange items: as a grid or as a list.
 */
package com.fenretro.androidauto

enum class Layout {
  Grid,
  List,
}
