/* Stand-in for the Facebook SDK's AppEventsLogger (com.facebook.appevents), written from this app's callers: the app
   activations/deactivations and purchases it is given go nowhere (nothing is sent). */
package com.facebook.appevents;

import android.content.Context;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void activateApp(Context context) {
    }

    public static void activateApp(Context context, String applicationId) {
    }

    public static void deactivateApp(Context context) {
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
    }
}
