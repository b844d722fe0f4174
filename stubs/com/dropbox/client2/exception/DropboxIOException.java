// Stand-in for the Dropbox Android SDK (com.dropbox.client2, not served; its servers are not reachable).
package com.dropbox.client2.exception;

public class DropboxIOException extends DropboxException {
  public DropboxIOException(java.io.IOException e) { super(e); }
  public DropboxIOException(String message) { super(message); }
}
