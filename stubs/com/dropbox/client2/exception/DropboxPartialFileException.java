// Stand-in for the Dropbox Android SDK (com.dropbox.client2, not served; its servers are not reachable).
package com.dropbox.client2.exception;

public class DropboxPartialFileException extends DropboxException {
  public final long bytesTransferred;

  public DropboxPartialFileException(long bytesTransferred) {
    super("Transfer stopped after " + bytesTransferred + " bytes");
    this.bytesTransferred = bytesTransferred;
  }
}
