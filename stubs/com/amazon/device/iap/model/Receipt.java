/* Stand-in for Amazon IAP's Receipt (com.amazon.device.iap.model), written from this app's callers:
   a purchase receipt (id, sku, cancelled flag). The stand-in answers unpaid, so it makes none. */
package com.amazon.device.iap.model;

public final class Receipt {

    private String receiptId;
    private String sku;
    private boolean canceled;

    public String getReceiptId() {
        return receiptId;
    }

    public String getSku() {
        return sku;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
