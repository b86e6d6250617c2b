/* Stand-in for Amazon IAP's FulfillmentResult (com.amazon.device.iap.model), written from this app's callers. */
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED,
    UNAVAILABLE
}
