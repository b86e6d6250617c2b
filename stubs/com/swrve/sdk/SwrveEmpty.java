/* Stand-in for the Swrve SDK's SwrveEmpty (com.swrve.sdk), written from this app's callers:
   the do-nothing instance SwrveFactory hands out where the SDK is not available; its resource manager stays empty. */
package com.swrve.sdk;

import android.app.Activity;

import java.util.Map;

public class SwrveEmpty implements ISwrve {

    private final SwrveResourceManager resourceManager = new SwrveResourceManager();

    public SwrveEmpty() {
    }

    @Override
    public void onCreate(Activity activity, int appId, String apiKey) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void event(String name, Map<String, String> payload) {
    }

    @Override
    public void currencyGiven(String givenCurrency, double givenAmount) {
    }

    @Override
    public void purchase(String item, String currency, int cost, int quantity) {
    }

    @Override
    public void iapPlay(String productId, double productPrice, String currency, String purchaseData, String dataSignature) {
    }

    @Override
    public SwrveResourceManager getResourceManager() {
        return resourceManager;
    }
}
