// Stand-in for Universal Image Loader (no served version has this API): how an image is shown.
package com.nostra13.universalimageloader.core;

import com.nostra13.universalimageloader.core.assist.DecodingType;

public class DisplayImageOptions {
  final boolean cacheInMemory;
  final DecodingType decodingType;

  DisplayImageOptions(Builder b) {
    cacheInMemory = b.cacheInMemory;
    decodingType = b.decodingType;
  }

  public static class Builder {
    boolean cacheInMemory;
    DecodingType decodingType = DecodingType.FAST;

    public Builder cacheInMemory() { cacheInMemory = true; return this; }
    /** Local files only: nothing to keep on disc. */
    public Builder cacheOnDisc() { return this; }
    public Builder decodingType(DecodingType type) { decodingType = type; return this; }
    public DisplayImageOptions build() { return new DisplayImageOptions(this); }
  }
}
