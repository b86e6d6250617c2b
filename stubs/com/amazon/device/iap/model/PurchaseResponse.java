/* Stand-in for Amazon IAP's PurchaseResponse (com.amazon.device.iap.model), written from this app's callers:
   the outcome of one purchase(sku); the receipt is null unless the status is SUCCESSFUL. */
package com.amazon.device.iap.model;

public final class PurchaseResponse {

    public enum RequestStatus {
        SUCCESSFUL,
        FAILED,
        INVALID_SKU,
        ALREADY_PURCHASED,
        NOT_SUPPORTED
    }

    private final RequestId requestId;
    private final UserData userData;
    private final Receipt receipt;
    private final RequestStatus requestStatus;

    public PurchaseResponse(RequestId requestId, RequestStatus requestStatus, UserData userData, Receipt receipt) {
        this.requestId = requestId;
        this.requestStatus = requestStatus;
        this.userData = userData;
        this.receipt = receipt;
    }

    public RequestId getRequestId() {
        return requestId;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public UserData getUserData() {
        return userData;
    }

    public Receipt getReceipt() {
        return receipt;
    }

    @Override
    public String toString() {
        return "PurchaseResponse[" + requestId + ", " + requestStatus + ", " + receipt + "]";
    }
}
