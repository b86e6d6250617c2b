/* Stand-in for Amazon IAP's UserData (com.amazon.device.iap.model), written from this app's callers:
   the store user's id and marketplace. */
package com.amazon.device.iap.model;

public final class UserData {

    private final String userId;
    private final String marketplace;

    public UserData(String userId, String marketplace) {
        this.userId = userId;
        this.marketplace = marketplace;
    }

    public String getUserId() {
        return userId;
    }

    public String getMarketplace() {
        return marketplace;
    }

    @Override
    public String toString() {
        return "UserData[" + userId + ", " + marketplace + "]";
    }
}
