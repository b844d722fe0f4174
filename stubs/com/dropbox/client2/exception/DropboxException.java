// Stand-in for the Dropbox Android SDK (com.dropbox.client2, not served; its servers are not reachable).
package com.dropbox.client2.exception;

public class DropboxException extends Exception {
  public DropboxException(String message) { super(message); }
  public DropboxException(Throwable cause) { super(cause); }
}
