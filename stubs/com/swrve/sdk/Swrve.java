/* Stand-in for the Swrve SDK's Swrve instance (com.swrve.sdk), written from this app's callers:
   keeps the lifecycle calls (in order), for tests to read; the init, event, currency, purchase and iap calls go
   nowhere (it talks to no server), and its resource manager holds only what a test puts there. */
package com.swrve.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Swrve implements ISwrve {

    private final List<String> lifecycleCalls = new ArrayList<String>();
    private final SwrveResourceManager resourceManager = new SwrveResourceManager();

    public Swrve() {
    }

    @Override
    public synchronized void onCreate(Activity activity, int appId, String apiKey) {
        lifecycleCalls.add("onCreate");
    }

    @Override
    public synchronized void onResume() {
        lifecycleCalls.add("onResume");
    }

    @Override
    public synchronized void onPause() {
        lifecycleCalls.add("onPause");
    }

    @Override
    public synchronized void onDestroy() {
        lifecycleCalls.add("onDestroy");
    }

    @Override
    public synchronized void onLowMemory() {
        lifecycleCalls.add("onLowMemory");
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
    public void iapPlay(String productId, double productPrice, String currency, String purchaseData,
                        String dataSignature) {
    }

    @Override
    public SwrveResourceManager getResourceManager() {
        return resourceManager;
    }

    /** Names of the lifecycle methods called so far (onCreate included), in order. */
    public synchronized List<String> getLifecycleCalls() {
        return new ArrayList<String>(lifecycleCalls);
    }
}
