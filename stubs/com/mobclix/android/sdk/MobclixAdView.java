// Stand-in for the Mobclix ad SDK (not served, ad network not reachable): a plain view that loads no ad
// and reports none, so the app shows its own placeholder.
package com.mobclix.android.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MobclixAdView extends FrameLayout {
  protected MobclixAdViewListener listener;

  public MobclixAdView(Context context) { super(context); }
  public MobclixAdView(Context context, AttributeSet attrs) { super(context, attrs); }

  public void addMobclixAdViewListener(MobclixAdViewListener l) { listener = l; }
}
