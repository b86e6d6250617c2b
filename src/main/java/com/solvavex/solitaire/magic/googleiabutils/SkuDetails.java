/*
 * Parses one item's details JSON once, in the constructor, and keeps the raw text for toString.
 * Missing keys give "" for the strings and 0 for price_micros, so no field is null.
 */
package com.solvavex.solitaire.magic.googleiabutils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item's details as listed by the billing service's getSkuDetails.
 */
public class SkuDetails {
    public String priceCurrencyCode;
    public long price_micros;

    private String mSku;
    private String mPrice;
    private String mTitle;
    private String mDescription;
    private String mJson;

    SkuDetails(String jsonSkuDetails) throws JSONException {
        mJson = jsonSkuDetails;
        JSONObject o = new JSONObject(mJson);
        mSku = o.optString("productId");
        mPrice = o.optString("price");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
        priceCurrencyCode = o.optString("price_currency_code");
        // This is the price in millionths of the currency unit, so 1990000 means 1.99.
        price_micros = o.optLong("price_amount_micros");
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + mJson;
    }
}
