// Stand-in for the PayPal Mobile Payments Library (not served; payments can't be made here).
// Its checkout never completes a payment: the app stays unpaid.
package com.paypal.android.MEP;

import android.content.Context;
import android.content.Intent;

public class PayPal {
  private static PayPal instance;
  private String language;
  private int feesPayer;
  private boolean shippingEnabled, dynamicAmount;

  public static PayPal getInstance() { return instance; }

  public static PayPal initWithAppID(Context context, String appId, int server) {
    if (instance == null) instance = new PayPal();
    return instance;
  }

  public boolean isLibraryInitialized() { return true; }
  public void setLanguage(String language) { this.language = language; }
  public void setFeesPayer(int feesPayer) { this.feesPayer = feesPayer; }
  public void setShippingEnabled(boolean enabled) { shippingEnabled = enabled; }
  public void setDynamicAmountCalculationEnabled(boolean enabled) { dynamicAmount = enabled; }

  public CheckoutButton getCheckoutButton(Context context, int style, int textType) {
    return new CheckoutButton(context);
  }

  /** The checkout screen, which always ends cancelled. */
  public Intent checkout(PayPalPayment payment, Context context) {
    return new Intent(context, PayPalActivity.class);
  }
}
