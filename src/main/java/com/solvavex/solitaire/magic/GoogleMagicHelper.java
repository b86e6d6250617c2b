/*
 * Connects the magic store to Google Play in-app billing through IabHelper. init starts billing
 * setup, and on success queries the inventory for getSkuList, turns the returned SKU details into
 * store items and consumes any owned purchases, crediting each one that is consumed successfully.
 * buyItem launches the purchase flow, and the activity must forward onActivityResult so IabHelper
 * can deliver the outcome to the purchase listener. A completed purchase is consumed, credited,
 * reported to the callback, tracked and sent for validation, while the test SKU is credited and
 * consumed directly.
 */
package com.solvavex.solitaire.magic;

import android.app.Activity;
import android.content.Intent;

import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.magic.googleiabutils.IabHelper;
import com.solvavex.solitaire.magic.googleiabutils.IabResult;
import com.solvavex.solitaire.magic.googleiabutils.Inventory;
import com.solvavex.solitaire.magic.googleiabutils.Purchase;
import com.solvavex.solitaire.magic.googleiabutils.SkuDetails;
import com.solvavex.solitaire.models.MagicStoreItem;
import com.solvavex.solitaire.modules.PurchaseValidator;
import com.solvavex.solitaire.modules.SwrveHelper;
import com.solvavex.solitaire.ui.GameFragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.zenvevik.android.utils.Logger;

public class GoogleMagicHelper extends MagicHelper {

    public static final String TEST_SKU = "android.test.purchased";
    private static final String IAB_BASE64_KEY = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
    /**
     * Request code for launchPurchaseFlow; the result returns through onActivityResult, which
     * passes it to IabHelper.
     */
    private static final int PURCHASE_RESULT_CODE = 100;

    private IabHelper iabHelper;

    public GoogleMagicHelper(Activity activity) {
        super(activity);
        // The helper exists from construction but can only be used once startSetup reports
        // success.
        iabHelper = new IabHelper(activity, IAB_BASE64_KEY);
    }

    @Override
    public void init(final Set<String> scheduledSku) {
        super.init(scheduledSku);

        // Setup runs only while billing is not marked available, so calling init again after a
        // successful setup neither restarts setup nor re-queries inventory.
        if (!iabAvailable) {
            iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) { // Oh noes, there was a problem.
                        Logger.d("failed " + result);
                    } else {
                        // The flag is set before the query, and a null inventory clears it again,
                        // so a later init repeats setup.
                        iabAvailable = true;
                        checkInventory();
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without this forwarding the purchase listener in buyItem is never invoked.
        iabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    private void checkInventory() {
        List<String> skuList = getSkuList();
        // Passing true asks for SKU details as well as purchases, and generateProductDetails needs
        // those details.
        iabHelper.queryInventoryAsync(true, skuList, new IabHelper.QueryInventoryFinishedListener() {

            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                Logger.i(result, inv);
                if (inv != null) {

                    for (int i = 0; i < inv.getAllProducts().size(); i++) {
                        Logger.d("inv " + inv.getAllProducts().get(i));
                    }

                    // Store items are built before consumption starts, so they already exist when
                    // the asynchronous consume callback calls generateItemFromSku.
                    storeItemsHelper.buildStoreItems(generateProductDetails(inv.getAllProducts()));
                    consumeInventoryItems(inv.getAllPurchases());
                } else {
                    // A null inventory is treated as billing being unavailable.
                    iabAvailable = false;
                }
            }
        });
    }

    private List<ProductDetails> generateProductDetails(List<SkuDetails> skuDetailsList) {
        List<ProductDetails> productDetails = new ArrayList<>();
        for (SkuDetails skuDetails : skuDetailsList) {
            ProductDetails product = new ProductDetails(skuDetails.getSku());
            product.setPriceDisplay(skuDetails.getPrice());
            product.setCurrencyCode(skuDetails.priceCurrencyCode);
            // Micros are millionths of the currency unit, so 990000 becomes 0.99.
            product.setPriceValue(skuDetails.price_micros / 1000000D);
            product.setTitle(skuDetails.getTitle());
            product.setDescription(skuDetails.getDescription());
            productDetails.add(product);
        }

        return productDetails;
    }

    private void consumeInventoryItems(List<Purchase> purchases) {
        // With a null or empty list nothing is consumed and no listener is registered.
        if (purchases != null && purchases.size() > 0) {
            IabHelper.OnConsumeMultiFinishedListener consumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {

                @Override
                public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {

                    // Results are matched to purchases by index; a purchase whose consumption
                    // failed is not credited.
                    for (int i = 0; i < purchases.size(); i++) {
                        Purchase purchase = purchases.get(i);
                        IabResult result = results.get(i);
                        if (result.isSuccess()) {
                            MagicStoreItem item = storeItemsHelper.generateItemFromSku(purchase
                                    .getSku());
                            addMagicPurchased(item);
                        }
                    }
                }
            };
            iabHelper.consumeAsync(purchases, consumeMultiFinishedListener);
        }
    }

    private void consumeDebugProduct() {
        // The purchase is built from just the package name and the test SKU so the test item can
        // be consumed and bought again.
        Purchase purchase = new Purchase(getActivity().getPackageName(), TEST_SKU);
        // A null listener means the outcome of this consumption is ignored.
        iabHelper.consumeAsync(purchase, null);
    }

    @Override
    public void buyItem(final MagicStoreItem item, final PurchaseCallback callback) {
        try {
            iabHelper.launchPurchaseFlow(getActivity(), item.getId(), PURCHASE_RESULT_CODE,
                    new IabHelper.OnIabPurchaseFinishedListener() {
                        @Override
                        public void onIabPurchaseFinished(IabResult result, Purchase info) {
                            Logger.i(result, info);
                            // Read before this purchase is credited, and the value is later passed
                            // to trackPurchase.
                            final boolean isUserBuyer = isUserBuyer();
                            // The test SKU is credited whatever the result says, and the callback
                            // is not called on this path.
                            if (item.getId().equals(TEST_SKU)) {
                                addMagicPurchased(item);
                                consumeDebugProduct();
                            } else if (result.isFailure()) {
                                if (callback != null) callback.onComplete(false);
                            } else {
                                iabHelper.consumeAsync(info, new IabHelper.OnConsumeFinishedListener() {
                                    @Override
                                    public void onConsumeFinished(Purchase purchase, IabResult result) {
                                        if (result.isSuccess()) {
                                            addMagicPurchased(item);
                                        }

                                        // The callback reports true once consumption finishes,
                                        // even when consumption failed and the item was not
                                        // credited.
                                        if (callback != null) callback.onComplete(true);
                                    }
                                });

                                // Tracking and validation start right after consumption is
                                // requested, without waiting for it; any exception here, such as
                                // the cast failing, is logged and does not reach the callback.
                                try {
                                    SwrveHelper.trackIapPlay(item, info);

                                    ((GameFragmentActivity) getActivity()).
                                            getPurchaseValidator().
                                            validatePurchase(item, info, new PurchaseValidator.Callback() {

                                                @Override
                                                public void onValidated(boolean success) {
                                                    // Validation finishes asynchronously, so the
                                                    // activity may be gone by then and is checked again.
                                                    if (success && getActivity() != null)
                                                        MagicHelper.trackPurchase(getActivity(), item, info, isUserBuyer);
                                                }
                                            });
                                } catch (Exception e) {
                                    AnalyticsHelper.logCrashlyticsException(e);
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            // If launching the flow throws, the callback reports false and the exception is
            // logged.
            if (callback != null) callback.onComplete(false);
            AnalyticsHelper.logCrashlyticsException(e);
        }
    }

}
