// Stand-in for the Mobclix ad SDK (not served, ad network not reachable): the listener that the app implements.
package com.mobclix.android.sdk;

public interface MobclixAdViewListener {
  void onSuccessfulLoad(MobclixAdView view);
  void onFailedLoad(MobclixAdView view, int errorCode);
  boolean onOpenAllocationLoad(MobclixAdView view, int openAllocationCode);
  void onAdClick(MobclixAdView view);
  void onCustomAdTouchThrough(MobclixAdView view, String string);
  String keywords();
  String query();
}
