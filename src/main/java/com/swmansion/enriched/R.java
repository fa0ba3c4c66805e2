package com.swmansion.enriched;

public final class R {
  private R(){}
  public static final class drawable {
    private drawable() {}
    public static int broken_image = 0x7f080080;
  }
}
