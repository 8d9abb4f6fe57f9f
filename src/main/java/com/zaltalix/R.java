package com.zaltalix;

public final class R {
  private R() {}

  public static final class id {
    private id() {}
    public static int container = 2131427596;
    public static int fragmentContainer = 2131427772;
  }

  public static final class layout {
    private layout() {}
    public static int activity_ply_product_activity = 2131623964;
    public static int activity_ply_subscriptions_activity = 2131623965;
  }

  public static final class style {
    private style() {}
    public static int Theme_Purchasely = 2132083511;
    public static int Theme_Purchasely_Fullscreen = 2132083512;
    public static int Theme_Purchasely_Fullscreen_Light = 2132083513;
    public static int TvTheme = 2132083639;
  }
}
