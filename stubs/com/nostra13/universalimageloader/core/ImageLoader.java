// Stand-in for Universal Image Loader (no served version has this API): shows local image files
// ("file://" URIs or paths) in ImageViews, decoded at once on the calling thread.
package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.DecodingType;

public class ImageLoader {
  private static ImageLoader instance;
  private ImageLoaderConfiguration configuration;
  private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(32);

  public static synchronized ImageLoader getInstance() {
    if (instance == null) instance = new ImageLoader();
    return instance;
  }

  /** The first configuration stays; later calls are ignored. */
  public synchronized void init(ImageLoaderConfiguration configuration) {
    if (this.configuration == null) this.configuration = configuration;
  }

  public void displayImage(String uri, ImageView view, DisplayImageOptions options) {
    String path = uri.startsWith("file://") ? uri.substring(7) : uri;
    int size = Math.max(view.getLayoutParams() == null ? 0 : view.getLayoutParams().width, view.getWidth());
    String key = path + "@" + size;
    Bitmap bitmap = options.cacheInMemory ? cache.get(key) : null;
    if (bitmap == null) {
      BitmapFactory.Options o = new BitmapFactory.Options();
      if (options.decodingType == DecodingType.MEMORY_SAVING && size > 0) {
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        int sample = 1;
        while (o.outWidth / (sample * 2) >= size && o.outHeight / (sample * 2) >= size) sample *= 2;
        o = new BitmapFactory.Options();
        o.inSampleSize = sample;
      }
      bitmap = BitmapFactory.decodeFile(path, o);
      if (bitmap != null && options.cacheInMemory) cache.put(key, bitmap);
    }
    view.setImageBitmap(bitmap);
  }
}
