/* Stand-in for Amazon IAP's ProductDataResponse (com.amazon.device.iap.model), written from this app's callers:
   the products found (by sku). */
package com.amazon.device.iap.model;

import java.util.Map;

public final class ProductDataResponse {

    public enum RequestStatus {
        SUCCESSFUL,
        FAILED,
        NOT_SUPPORTED
    }

    private final RequestId requestId;
    private final RequestStatus requestStatus;
    private final Map<String, Product> productData;

    /**
     * Unlike Amazon's response, this stub keeps no set of unavailable skus, so a caller cannot
     * learn which skus were not found.
     */
    public ProductDataResponse(RequestId requestId, RequestStatus requestStatus, Map<String, Product> productData) {
        this.requestId = requestId;
        this.requestStatus = requestStatus;
        this.productData = productData;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public Map<String, Product> getProductData() {
        return productData;
    }

    @Override
    public String toString() {
        return "ProductDataResponse[" + requestId + ", " + requestStatus + ", " + productData.size() + " products]";
    }
}
