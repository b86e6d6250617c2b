package com.solvavex.solitaire.modules;

import android.app.Activity;
import android.text.TextUtils;

import com.solvavex.build.ApiKeys;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.build.custom.dimension.Dimension;
import com.solvavex.solitaire.magic.googleiabutils.Purchase;
import com.solvavex.solitaire.models.MagicStoreItem;
import com.swrve.sdk.ISwrve;
import com.swrve.sdk.SwrveInstance;
import com.swrve.sdk.SwrveResource;

import java.util.HashMap;
import java.util.Map;

import net.zenvevik.android.utils.Logger;

/**
 * Static front of the Swrve sdk: mirrors the GA events, the magic currency flow and the google play purchases to
 * Swrve, and hands the Swrve remote resources to the custom dimensions (build.custom.dimension).
 * Does nothing until {@link #init(Activity)} ran (BaseActivity, when FT_SWRVE is on) or while FT_SWRVE is off.
 */
public class SwrveHelper {

    private static final String EVENT_SEPARATOR = ".";
    private static final String PAYLOAD_VALUE = "value";

    private static boolean initialized = false;

    private SwrveHelper() {
    }

    public static synchronized void init(Activity activity) {
        if (activity == null) {
            return;
        }
        ISwrve swrve = SwrveInstance.getInstance();
        if (swrve != null) {
            swrve.onCreate(activity, ApiKeys.Swrve.appId, ApiKeys.Swrve.apiKey);
        }
        initialized = swrve != null;
        Logger.d("swrve init " + swrve);
    }

    private static boolean isEnabled() {
        return initialized && Config.enabled(FeatureDef.FT_SWRVE);
    }

    /**
     * Applies the Swrve remote resources to the custom dimensions whose id is the resource id.
     */
    public static void refreshFeatureConfig() {
        if (!isEnabled()) {
            return;
        }
        Map<String, SwrveResource> resources = SwrveInstance.getInstance().getResourceManager().getResources();
        for (Map.Entry<String, SwrveResource> e : resources.entrySet()) {
            Dimension.putByDimensionId(e.getKey(), e.getValue());
        }
    }

    /**
     * The Swrve event name of a GA event: "category.action.label", the empty parts left out;
     * null when there is no category.
     */
    public static String getFullEvent(String category, String action, String label) {
        if (TextUtils.isEmpty(category)) {
            return null;
        }
        StringBuilder builder = new StringBuilder(category);
        if (!TextUtils.isEmpty(action)) {
            builder.append(EVENT_SEPARATOR).append(action);
        }
        if (!TextUtils.isEmpty(label)) {
            builder.append(EVENT_SEPARATOR).append(label);
        }
        return builder.toString();
    }

    public static void track(String event, int value) {
        if (!isEnabled() || TextUtils.isEmpty(event)) {
            return;
        }
        Map<String, String> payload = new HashMap<>();
        payload.put(PAYLOAD_VALUE, String.valueOf(value));
        SwrveInstance.getInstance().event(event, payload);
    }

    public static void trackCurrencyIn(String currency, int amount) {
        if (!isEnabled() || TextUtils.isEmpty(currency)) {
            return;
        }
        SwrveInstance.getInstance().currencyGiven(currency, amount);
    }

    public static void trackCurrencyOut(String item, String currency, int cost, int quantity) {
        if (!isEnabled() || TextUtils.isEmpty(item) || TextUtils.isEmpty(currency)) {
            return;
        }
        SwrveInstance.getInstance().purchase(item, currency, cost, quantity);
    }

    public static void trackIapPlay(MagicStoreItem item, Purchase purchase) {
        if (!isEnabled() || item == null || purchase == null) {
            return;
        }
        String productId = purchase.getSku();
        double price = item.getPriceValue();
        String currency = item.getCurrency();
        if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(currency)) {
            return;
        }
        SwrveInstance.getInstance().iapPlay(productId, price, currency, purchase.getOriginalJson(), purchase.getSignature());
    }
}
