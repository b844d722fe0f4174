// Stand-in for the PayPal Mobile Payments Library: one invoice line.
package com.paypal.android.MEP;

import java.math.BigDecimal;

public class PayPalInvoiceItem {
  String name;
  BigDecimal totalPrice, unitPrice;
  int quantity;

  public void setName(String name) { this.name = name; }
  public void setTotalPrice(BigDecimal price) { totalPrice = price; }
  public void setUnitPrice(BigDecimal price) { unitPrice = price; }
  public void setQuantity(int quantity) { this.quantity = quantity; }
}
