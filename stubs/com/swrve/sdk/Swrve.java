/* Stand-in for the Swrve SDK's Swrve instance (com.swrve.sdk), written from this app's callers:
   keeps the lifecycle calls (in order), the app id and key, and every event, currency, purchase and iap call it
   gets, for tests to read; talks to no server, and its resource manager holds only what a test puts there. */
package com.swrve.sdk;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Swrve implements ISwrve {

    /** An event(name, payload) call. */
    public static class Event {
        public final String name;
        public final Map<String, String> payload;

        Event(String name, Map<String, String> payload) {
            this.name = name;
            this.payload = payload != null ? new HashMap<String, String>(payload) : null;
        }
    }

    /** A currencyGiven(currency, amount) call. */
    public static class CurrencyGiven {
        public final String currency;
        public final double amount;

        CurrencyGiven(String currency, double amount) {
            this.currency = currency;
            this.amount = amount;
        }
    }

    /** A purchase(item, currency, cost, quantity) call: an item bought with in-app currency. */
    public static class Purchase {
        public final String item;
        public final String currency;
        public final int cost;
        public final int quantity;

        Purchase(String item, String currency, int cost, int quantity) {
            this.item = item;
            this.currency = currency;
            this.cost = cost;
            this.quantity = quantity;
        }
    }

    /** An iapPlay(productId, price, currency, purchaseData, signature) call: a Google Play purchase. */
    public static class IapPlay {
        public final String productId;
        public final double price;
        public final String currency;
        public final String purchaseData;
        public final String signature;

        IapPlay(String productId, double price, String currency, String purchaseData, String signature) {
            this.productId = productId;
            this.price = price;
            this.currency = currency;
            this.purchaseData = purchaseData;
            this.signature = signature;
        }
    }

    private final List<String> lifecycleCalls = new ArrayList<String>();
    private final List<Event> events = new ArrayList<Event>();
    private final List<CurrencyGiven> currenciesGiven = new ArrayList<CurrencyGiven>();
    private final List<Purchase> purchases = new ArrayList<Purchase>();
    private final List<IapPlay> iapPlays = new ArrayList<IapPlay>();
    private final SwrveResourceManager resourceManager = new SwrveResourceManager();

    private WeakReference<Activity> activity;
    private int appId;
    private String apiKey;

    public Swrve() {
    }

    @Override
    public synchronized void onCreate(Activity activity, int appId, String apiKey) {
        lifecycleCalls.add("onCreate");
        this.activity = new WeakReference<Activity>(activity);
        this.appId = appId;
        this.apiKey = apiKey;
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
    public synchronized void event(String name, Map<String, String> payload) {
        events.add(new Event(name, payload));
    }

    @Override
    public synchronized void currencyGiven(String givenCurrency, double givenAmount) {
        currenciesGiven.add(new CurrencyGiven(givenCurrency, givenAmount));
    }

    @Override
    public synchronized void purchase(String item, String currency, int cost, int quantity) {
        purchases.add(new Purchase(item, currency, cost, quantity));
    }

    @Override
    public synchronized void iapPlay(String productId, double productPrice, String currency, String purchaseData,
                                     String dataSignature) {
        iapPlays.add(new IapPlay(productId, productPrice, currency, purchaseData, dataSignature));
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
