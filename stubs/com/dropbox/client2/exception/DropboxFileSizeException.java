// Stand-in for the Dropbox Android SDK (com.dropbox.client2, not served; its servers are not reachable).
package com.dropbox.client2.exception;

public class DropboxFileSizeException extends DropboxException {
  public DropboxFileSizeException(String message) { super(message); }
}
