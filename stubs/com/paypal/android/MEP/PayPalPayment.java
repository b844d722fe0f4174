// Stand-in for the PayPal Mobile Payments Library: a payment's details.
package com.paypal.android.MEP;

import java.math.BigDecimal;

public class PayPalPayment {
  String currency, recipient, merchant, ipnUrl, memo;
  int paymentType;
  BigDecimal subtotal;
  PayPalInvoiceData invoice;

  public void setCurrencyType(String currency) { this.currency = currency; }
  public void setRecipient(String recipient) { this.recipient = recipient; }
  public void setPaymentType(int type) { paymentType = type; }
  public void setSubtotal(BigDecimal subtotal) { this.subtotal = subtotal; }
  public void setInvoiceData(PayPalInvoiceData invoice) { this.invoice = invoice; }
  public void setMerchantName(String merchant) { this.merchant = merchant; }
  public void setIpnUrl(String url) { ipnUrl = url; }
  public void setMemo(String memo) { this.memo = memo; }
}
