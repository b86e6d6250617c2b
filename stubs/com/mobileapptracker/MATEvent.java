/* Stand-in for MobileAppTracker's MATEvent (com.mobileapptracker), written from this app's callers:
   an event (name, revenue, currency, receipt) built with chained with*() calls for MobileAppTracker.measureEvent. */
package com.mobileapptracker;

public class MATEvent {

    public MATEvent(String eventName) {
    }

    public MATEvent withRevenue(double revenue) {
        return this;
    }

    public MATEvent withCurrencyCode(String currencyCode) {
        return this;
    }

    public MATEvent withReceipt(String receiptData, String receiptSignature) {
        return this;
    }
}
