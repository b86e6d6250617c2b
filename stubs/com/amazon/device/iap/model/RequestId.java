/* Stand-in for Amazon IAP's RequestId (com.amazon.device.iap.model), written from this app's callers:
   a unique id for each request, echoed by its response. */
package com.amazon.device.iap.model;

import java.util.UUID;

public final class RequestId {

    private final String id;

    public RequestId() {
        this.id = UUID.randomUUID().toString();
    }

    @Override
    public String toString() {
        return id;
    }
}
