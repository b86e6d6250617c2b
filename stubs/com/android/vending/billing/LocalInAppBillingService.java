/* Local stand-in for the Play Store's billing service (com.android.vending.billing), for this app's IabHelper:
   billing answers unpaid: "inapp" supported, no purchases, buy intents refused, nothing to consume. The details of
   the skus asked for come from the product catalogue stubs/billing/products.csv (productId, title, price, currency),
   as the store's console holds them; skus it lacks are left out. */
package com.android.vending.billing;

import android.os.Bundle;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalInAppBillingService extends IInAppBillingService.Stub {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    private static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    public static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    private static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

    private static final String CATALOGUE = "stubs/billing/products.csv";

    private static LocalInAppBillingService instance;

    public static synchronized LocalInAppBillingService get() {
        if (instance == null) {
            instance = new LocalInAppBillingService();
        }
        return instance;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Any type other than "inapp", subscriptions included, gets BILLING_UNAVAILABLE here,
        // unlike Play, which reports subscriptions as supported where the device allows them.
        return "inapp".equals(type) ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle result = new Bundle();
        List<String> asked = skusBundle.getStringArrayList(GET_SKU_DETAILS_ITEM_LIST);
        ArrayList<String> details = new ArrayList<String>();
        try {
            // Details are read from the CSV file, relative to the working directory, on every
            // call, rather than from the store as Play does.
            for (String line : Files.readAllLines(Paths.get(CATALOGUE), StandardCharsets.UTF_8)) {
                String[] product = line.split(",");
                if (asked.contains(product[0])) {
                    details.add(details(type, product[0], product[1], new BigDecimal(product[2]), product[3]));
                }
            }
        } catch (IOException | JSONException e) {
            result.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_ERROR);
            return result;
        }
        result.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        result.putStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST, details);
        return result;
    }

    /** One sku's details as the billing service lists them: the price shown in the user's locale, and in micros. */
    private static String details(String type, String sku, String title, BigDecimal price, String currencyCode)
            throws JSONException {
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(Currency.getInstance(currencyCode));
        return new JSONObject()
                .put("productId", sku)
                .put("type", type)
                .put("title", title)
                .put("price", format.format(price))
                .put("price_amount_micros", price.movePointRight(6).longValueExact())
                .put("price_currency_code", currencyCode)
                .toString();
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle result = new Bundle();
        result.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
        return result;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle result = new Bundle();
        result.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        result.putStringArrayList(RESPONSE_INAPP_ITEM_LIST, new ArrayList<String>());
        result.putStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST, new ArrayList<String>());
        result.putStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST, new ArrayList<String>());
        return result;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
    }
}
