package ixty.service;

import java.util.Map;
import java.util.SortedMap;

import retrofit.Callback;

/**
 * The calls the Ixty sdk offers (see ixty.Ixty). The logging calls are queued and delivered in order, also
 * across app restarts; the SKU calls answer through their callback.
 */
public interface IxtyService {

    /**
     * The SKUs suggested to this install, in the order to show them (key: the position, zero-padded to 3 digits
     * so that the keys sort in order: "001", "002", ...). When the request fails, the callback gets the default
     * SKUs in the same form instead of a failure.
     *
     * @param defaultSKUs the SKUs to answer when there is no suggestion
     * @param limitSKUs   only suggest among these SKUs (none: among all of the app's SKUs)
     */
    void getSuggestedSKUs(Callback<SortedMap<String, String>> callback, String[] defaultSKUs, String... limitSKUs);

    /**
     * The SKUs suggested to this install, in the order to show them (key: the position, zero-padded to 3 digits
     * so that the keys sort in order: "001", "002", ...).
     *
     * @param limitSKUs only suggest among these SKUs (none: among all of the app's SKUs)
     */
    void getSuggestedSKUs(Callback<SortedMap<String, String>> callback, String... limitSKUs);

    /**
     * All of the app's SKUs for this install, SKU to price tier.
     *
     * @param limitSKUs only these SKUs (none: all)
     */
    void getAllSKUs(Callback<Map<String, String>> callback, String... limitSKUs);

    void logSessionStart();

    void logSessionEnd();

    /**
     * @param timestamp time of the purchase, in milliseconds since the epoch
     */
    void logPurchase(String sku, String orderId, long timestamp);
}
