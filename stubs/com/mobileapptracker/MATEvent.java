/* Stand-in for MobileAppTracker's MATEvent (com.mobileapptracker), written from this app's callers:
   a plain event value (name, revenue, currency, receipt) built with chained with*() calls. */
package com.mobileapptracker;

public class MATEvent {

    private final String eventName;
    private double revenue;
    private String currencyCode;
    private String receiptData;
    private String receiptSignature;

    public MATEvent(String eventName) {
        this.eventName = eventName;
    }

    public MATEvent withRevenue(double revenue) {
        this.revenue = revenue;
        return this;
    }

    public MATEvent withCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
        return this;
    }

    public MATEvent withReceipt(String receiptData, String receiptSignature) {
        this.receiptData = receiptData;
        this.receiptSignature = receiptSignature;
        return this;
    }

    @Override
    public String toString() {
        return "MATEvent[" + eventName + " " + revenue + " " + currencyCode + "]";
    }
}
