// Stand-in for Universal Image Loader (no served version has this API): the loader's settings.
package com.nostra13.universalimageloader.core;

import android.content.Context;

public class ImageLoaderConfiguration {
  final Context context;

  private ImageLoaderConfiguration(Context context) { this.context = context.getApplicationContext(); }

  public static ImageLoaderConfiguration createDefault(Context context) {
    return new ImageLoaderConfiguration(context);
  }
}
