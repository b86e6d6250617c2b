/*
 * Holds one purchase, either parsed from the purchase JSON the billing service returns with its
 * signature, or built locally for a static test product with a made-up token and JSON. The raw
 * JSON and the signature are kept unchanged so they can be passed on for signature checks or
 * server validation. The parsed fields are read only once, in the constructor.
 */
package com.solvavex.solitaire.magic.googleiabutils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase: the purchase data signed by Google Play and its signature.
 */
public class Purchase {
    private String mItemType;
    private String mOrderId;
    private String mSku;
    private String mToken;
    private String mOriginalJson;
    private String mSignature;

    Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(mOriginalJson);
        mOrderId = o.optString("orderId");
        mSku = o.optString("productId");
        // The token is taken from "token" and falls back to "purchaseToken". optString gives ""
        // when a key is missing, so the order id, sku and token are never null; for example, JSON
        // with only purchaseToken "abc" gives the token "abc".
        mToken = o.optString("token", o.optString("purchaseToken"));
        mSignature = signature;
    }

    /**
     * A consumable purchase of a static test product (e.g. android.test.purchased): Google Play gives such a
     * purchase the token "inapp:&lt;package name&gt;:&lt;sku&gt;", and no signature.
     */
    public Purchase(String packageName, String sku) {
        mItemType = IabHelper.ITEM_TYPE_INAPP;
        mSku = sku;
        mToken = "inapp:" + packageName + ":" + sku;
        mOrderId = "";
        mSignature = "";
        try {
            mOriginalJson = new JSONObject()
                    .put("packageName", packageName)
                    .put("productId", sku)
                    .put("purchaseToken", mToken)
                    .toString();
        } catch (JSONException e) {
            // If building the JSON fails, the original JSON is set to "" rather than left null, so
            // toString and getOriginalJson still return a string.
            mOriginalJson = "";
        }
    }

    String getItemType() {
        return mItemType;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getSku() {
        return mSku;
    }

    String getToken() {
        return mToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
    }
}
