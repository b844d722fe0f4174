// Stand-in for the Dropbox Android SDK (com.dropbox.client2, not served; its servers are not reachable).
package com.dropbox.client2.exception;

public class DropboxUnlinkedException extends DropboxException {
  public DropboxUnlinkedException() { super("The session is not linked"); }
}
