// Stand-in for the PayPal Mobile Payments Library: the invoice lines.
package com.paypal.android.MEP;

import java.util.ArrayList;

public class PayPalInvoiceData {
  private final ArrayList<PayPalInvoiceItem> items = new ArrayList<PayPalInvoiceItem>();

  public ArrayList<PayPalInvoiceItem> getInvoiceItems() { return items; }
}
