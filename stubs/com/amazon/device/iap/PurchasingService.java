/* Stand-in for Amazon IAP's PurchasingService (com.amazon.device.iap), written from this app's callers:
   answers locally and unpaid, on the main looper: a local user, products made from the skus asked for,
   purchases that FAIL and no earlier receipts. */
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PurchasingService {

    /** This stand-in never talks to a live store. */
    public static final boolean IS_SANDBOX_MODE = true;

    public static final String LOCAL_USER_ID = "local-amazon-user";

    private static final Pattern LEADING_NUMBER = Pattern.compile("^(\\d+)");

    private static PurchasingListener listener;

    public static synchronized void registerListener(Context ctx, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static RequestId getUserData() {
        final RequestId requestId = new RequestId();
        final UserDataResponse response = new UserDataResponse(requestId,
                UserDataResponse.RequestStatus.SUCCESSFUL, localUser());
        deliver(new Runnable() {
            @Override
            public void run() {
                PurchasingListener l = getListener();
                if (l != null) {
                    l.onUserDataResponse(response);
                }
            }
        });
        return requestId;
    }

    /**
     * Here a product is made from every non-null sku asked for, while Amazon's service returns
     * only skus set up in the store and reports the rest as unavailable.
     */
    public static RequestId getProductData(Set<String> skus) {
        final RequestId requestId = new RequestId();
        Map<String, Product> products = new LinkedHashMap<String, Product>();
        if (skus != null) {
            for (String sku : skus) {
                if (sku != null) {
                    products.put(sku, productFor(sku));
                }
            }
        }
        final ProductDataResponse response = new ProductDataResponse(requestId,
                ProductDataResponse.RequestStatus.SUCCESSFUL, products);
        deliver(new Runnable() {
            @Override
            public void run() {
                PurchasingListener l = getListener();
                if (l != null) {
                    l.onProductDataResponse(response);
                }
            }
        });
        return requestId;
    }

    /**
     * In this stub every purchase fails with no receipt; Amazon's service starts the store's
     * purchase flow, which can succeed.
     */
    public static RequestId purchase(String sku) {
        final RequestId requestId = new RequestId();
        // No store behind this stand-in: nothing is bought.
        final PurchaseResponse response = new PurchaseResponse(requestId, PurchaseResponse.RequestStatus.FAILED,
                localUser(), null);
        deliver(new Runnable() {
            @Override
            public void run() {
                PurchasingListener l = getListener();
                if (l != null) {
                    l.onPurchaseResponse(response);
                }
            }
        });
        return requestId;
    }

    /**
     * The reset flag is ignored here and the answer always has no receipts and no further pages,
     * whereas Amazon's returns the user's stored receipts.
     */
    public static RequestId getPurchaseUpdates(boolean reset) {
        final RequestId requestId = new RequestId();
        final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(requestId,
                PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, localUser(), new ArrayList<Receipt>(), false);
        deliver(new Runnable() {
            @Override
            public void run() {
                PurchasingListener l = getListener();
                if (l != null) {
                    l.onPurchaseUpdatesResponse(response);
                }
            }
        });
        return requestId;
    }

    /**
     * Does nothing in this stub; Amazon's service reports the fulfillment result for the receipt
     * to the store.
     */
    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
    }

    /* ---- helpers ---- */

    private static synchronized PurchasingListener getListener() {
        return listener;
    }

    private static void deliver(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static UserData localUser() {
        String country = Locale.getDefault().getCountry();
        return new UserData(LOCAL_USER_ID, country == null || country.length() == 0 ? "US" : country);
    }

    /** Title, description and price come from the sku: its leading number (e.g. "100_magic_...") x 0.01 USD. */
    private static Product productFor(String sku) {
        int amount = 1;
        Matcher m = LEADING_NUMBER.matcher(sku);
        if (m.find()) {
            try {
                amount = Math.max(1, Integer.parseInt(m.group(1)));
            } catch (NumberFormatException e) {
                amount = 1;
            }
        }
        BigDecimal value = BigDecimal.valueOf(amount).movePointLeft(2);
        String title = sku.replace('_', ' ');
        String description = "Local stand-in product for " + sku;
        return new Product(title, description, new Product.Price(Currency.getInstance("USD"), value));
    }
}
