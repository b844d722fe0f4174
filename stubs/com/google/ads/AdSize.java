// Stand-in for the old AdMob SDK (not served): banner sizes.
package com.google.ads;

public class AdSize {
  public static final AdSize BANNER = new AdSize(320, 50);
  public static final AdSize IAB_LEADERBOARD = new AdSize(728, 90);
  public final int width, height;

  public AdSize(int width, int height) { this.width = width; this.height = height; }
}
