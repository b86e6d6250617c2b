/* Stand-in for the Swrve SDK's ISwrve interface (com.swrve.sdk), written from this app's callers:
   the lifecycle calls BaseActivity forwards and the init, event, currency, purchase and resource calls of SwrveHelper. */
package com.swrve.sdk;

import android.app.Activity;

import java.util.Map;

public interface ISwrve {

    void onCreate(Activity activity, int appId, String apiKey);

    void onResume();

    void onPause();

    void onDestroy();

    void onLowMemory();

    void event(String name, Map<String, String> payload);

    void currencyGiven(String givenCurrency, double givenAmount);

    void purchase(String item, String currency, int cost, int quantity);

    void iapPlay(String productId, double productPrice, String currency, String purchaseData, String dataSignature);

    SwrveResourceManager getResourceManager();
}
