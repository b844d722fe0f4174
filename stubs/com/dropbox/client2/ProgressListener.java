// Stand-in for the Dropbox Android SDK (com.dropbox.client2, not served; its servers are not reachable).
package com.dropbox.client2;

/** Told how far a transfer has got, at most once per progressInterval() milliseconds and at the end. */
public abstract class ProgressListener {
  public abstract void onProgress(long bytes, long total);

  public long progressInterval() { return 500; }
}
