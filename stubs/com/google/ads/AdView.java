// Stand-in for the old AdMob SDK (not served, ad network not reachable): a view that loads nothing and,
// once a listener is set, reports that no ad was found.
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {
  public AdView(Activity activity, AdSize size, String adUnitId) { super(activity); }

  public void loadAd(AdRequest request) {}

  public void setAdListener(final AdListener listener) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      public void run() { listener.onFailedToReceiveAd(AdView.this, AdRequest.ErrorCode.NO_FILL); }
    });
  }
}
