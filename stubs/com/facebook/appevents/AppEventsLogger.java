/* Stand-in for the Facebook SDK's AppEventsLogger (com.facebook.appevents), written from this app's callers: keeps the
   app activations/deactivations and purchases it is given in a list (getLoggedEvents) instead of sending them. */
package com.facebook.appevents;

import android.content.Context;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {

    public static final String EVENT_ACTIVATE_APP = "activate_app";
    public static final String EVENT_DEACTIVATE_APP = "deactivate_app";
    public static final String EVENT_PURCHASE = "purchase";

    /** One logged event: its name, and for purchases the amount and currency. */
    public static final class LoggedEvent {
        private final String name;
        private final String applicationId;
        private final BigDecimal amount;
        private final Currency currency;

        LoggedEvent(String name, String applicationId, BigDecimal amount, Currency currency) {
            this.name = name;
            this.applicationId = applicationId;
            this.amount = amount;
            this.currency = currency;
        }

        @Override
        public String toString() {
            return "{" + name + (amount != null ? " " + amount + " " + currency : "")
                    + (applicationId != null ? " app:" + applicationId : "") + "}";
        }
    }

    private static final List<LoggedEvent> sEvents = new ArrayList<LoggedEvent>();

    private final String applicationId;

    private AppEventsLogger(String applicationId) {
        this.applicationId = applicationId;
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(null);
    }

    public static void activateApp(Context context) {
        record(new LoggedEvent(EVENT_ACTIVATE_APP, null, null, null));
    }

    public static void activateApp(Context context, String applicationId) {
        record(new LoggedEvent(EVENT_ACTIVATE_APP, applicationId, null, null));
    }

    public static void deactivateApp(Context context) {
        record(new LoggedEvent(EVENT_DEACTIVATE_APP, null, null, null));
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        record(new LoggedEvent(EVENT_PURCHASE, applicationId, purchaseAmount, currency));
    }

    private static void record(LoggedEvent event) {
        synchronized (sEvents) {
            sEvents.add(event);
        }
    }
}
