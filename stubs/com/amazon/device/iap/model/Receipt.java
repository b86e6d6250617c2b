/* Stand-in for Amazon IAP's Receipt (com.amazon.device.iap.model), written from this app's callers:
   a purchase receipt (id, sku, cancelled flag). */
package com.amazon.device.iap.model;

public final class Receipt {

    private final String receiptId;
    private final String sku;
    private final boolean canceled;

    public Receipt(String receiptId, String sku, boolean canceled) {
        this.receiptId = receiptId;
        this.sku = sku;
        this.canceled = canceled;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public String getSku() {
        return sku;
    }

    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public String toString() {
        return "Receipt[" + receiptId + ", " + sku + (canceled ? ", canceled" : "") + "]";
    }
}
