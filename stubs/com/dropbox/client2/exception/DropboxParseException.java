// Stand-in for the Dropbox Android SDK (com.dropbox.client2, not served; its servers are not reachable).
package com.dropbox.client2.exception;

public class DropboxParseException extends DropboxException {
  public DropboxParseException(String message) { super(message); }
}
