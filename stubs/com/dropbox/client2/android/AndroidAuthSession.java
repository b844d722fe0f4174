// Stand-in for the Dropbox Android SDK's sign-in (not served; Dropbox can't be reached): links at once.
// The "remote" Dropbox is a local folder; the setting "dropbox.stub.root" (a system property) names it,
// by default a folder under the app's own files.
package com.dropbox.client2.android;

import java.io.File;

import android.content.Context;

public class AndroidAuthSession {
  private final File root;
  private boolean linked = true;

  public AndroidAuthSession(Context context) {
    String dir = System.getProperty("dropbox.stub.root");
    root = dir != null ? new File(dir) : new File(context.getFilesDir(), "dropbox");
    root.mkdirs();
  }

  public File getRoot() { return root; }
  public boolean isLinked() { return linked; }
  public void unlink() { linked = false; }
}
