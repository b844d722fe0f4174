// Stand-in for the old AdMob SDK (not served): an ad request.
package com.google.ads;

public class AdRequest {
  public enum ErrorCode { INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR }
}
