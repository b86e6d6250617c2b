/*
 * Builds the parameter maps of the app's analytics events and sends events and exceptions. Each
 * get...Param(s) method passes its keys and values through params into an insertion-ordered map.
 * logEvent flattens such a map into one comma-separated label before handing it to
 * GoogleAnalyticsHandler.track. Exceptions bypass that path and go straight to Crashlytics. An
 * instance holds only the app-started flag and flushes MH analytics on destroy; every other member
 * is static.
 */
package com.solvavex.solitaire.analytics;

import android.content.Context;
import android.content.res.Configuration;

import com.crashlytics.android.Crashlytics;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.networking.MHAnalytics.MHAnalytics;
import com.solvavex.solitaire.models.MagicStoreItem;
import com.solvavex.solitaire.sales.cdn.SaleInfo;
import com.solvavex.solitaire.tourney.TourneyHelper;

import java.util.LinkedHashMap;
import java.util.Map;

import net.zenvevik.android.utils.Logger;

/**
 * The app's named events ("EV_...") with their parameters, and the exceptions it reports.
 * An event goes to Google Analytics under {@link EventDefinitions.Category#default_category}, and from there
 * to MH analytics, Swrve and the Crashlytics log ({@link GoogleAnalyticsHandler#track}); exceptions go to Crashlytics.
 */
public class AnalyticsHelper {

    /**
     * Written only through setAppStarted and read only through hasAppStarted.
     */
    private boolean appStarted;

    /**
     * The context is not kept, and the flag starts at its default of false.
     */
    public AnalyticsHelper(Context context) {
    }

    public void setAppStarted(boolean appStarted) {
        this.appStarted = appStarted;
    }

    public boolean hasAppStarted() {
        return appStarted;
    }

    public void onDestroy() {
        // Flushes only when the MH analytics feature is on and GoogleAnalyticsHandler already
        // holds an application, since that application is the context MHAnalytics is fetched with.
        if (Config.enabled(FeatureDef.FT_MH_ANALYTICS) && GoogleAnalyticsHandler.getApplication() != null) {
            MHAnalytics.getInstance(GoogleAnalyticsHandler.getApplication()).forceSendNow();
        }
    }

    public static void onStartSession(Context context) {
        // Session start and end map to MHAnalytics onResume and onPause for the given context.
        MHAnalytics.getInstance(context).onResume(context);
    }

    public static void onEndSession(Context context) {
        MHAnalytics.getInstance(context).onPause(context);
    }

    public static void logCrashlyticsException(Throwable e) {
        logCrashlyticsException(e, true);
    }

    /**
     * @param log also write the exception to the log
     */
    public static void logCrashlyticsException(Throwable e, boolean log) {
        if (log) {
            Logger.e(e);
        }
        // Crashlytics receives the exception whatever the flag says.
        Crashlytics.logException(e);
    }

    public static void logEvent(String event) {
        // An empty map leaves the label with no text.
        logEvent(event, new LinkedHashMap<String, String>());
    }

    public static void logEvent(String event, Map<String, String> params) {
        // Entries join as key=value with a comma between pairs and none in front; for example,
        // getMagicUsedParams(2, 5) gives "round=2,magic=5". The order follows the map's iteration,
        // which a LinkedHashMap keeps as insertion order.
        StringBuilder label = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (label.length() > 0) {
                label.append(",");
            }
            label.append(param.getKey()).append("=").append(param.getValue());
        }
        // Every event shares default_category; only the event name and the joined label vary.
        GoogleAnalyticsHandler.track(EventDefinitions.Category.default_category, event, label.toString(), null);
    }

    /**
     * Takes alternating keys and values and turns each into text with String.valueOf, so null
     * becomes "null" and true becomes "true". An odd count makes keysAndValues[i + 1] throw
     * ArrayIndexOutOfBoundsException. A repeated key keeps its first position but takes the last
     * value.
     */
    private static Map<String, String> params(Object... keysAndValues) {
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(String.valueOf(keysAndValues[i]), String.valueOf(keysAndValues[i + 1]));
        }
        return params;
    }

    public static Map<String, String> getNotificationParam(String label) {
        return params("label", label);
    }

    public static Map<String, String> getAppStartParams(Context context) {
        // Any orientation other than portrait, including undefined, is reported as landscape.
        boolean portrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        return params("orientation", portrait ? EventDefinitions.LabelOrientation.portrait : EventDefinitions.LabelOrientation.landscape);
    }

    public static Map<String, String> getMagicStoreNavigationParam(boolean open, int magic, boolean endRound, boolean aiStuck) {
        return params("open", open, "magic", magic, "end_round", endRound, "ai_stuck", aiStuck);
    }

    public static Map<String, String> getUsedMagicParams(TourneyHelper tourneyHelper) {
        // The counts are read from tourneyHelper at call time, so a null helper throws
        // NullPointerException.
        return params("tourneys_played", tourneyHelper.getTotalTourneyPlayed(), "tourneys_won", tourneyHelper.getTotalTourneyWins());
    }

    public static Map<String, String> getWinParams(boolean won) {
        return params("result", won ? EventDefinitions.LabelGame.win : EventDefinitions.LabelGame.lose);
    }

    public static Map<String, String> getMagicPurchaseParams(MagicStoreItem item) {
        return params("item", item.getId(), "magic", item.getQuantity(), "price", item.getPriceValue(), "currency", item.getCurrency());
    }

    public static Map<String, String> getMagicUsedParams(boolean cooldown) {
        return params("cooldown", cooldown);
    }

    public static Map<String, String> getMagicUsedParams(int round, int magic) {
        return params("round", round, "magic", magic);
    }

    public static Map<String, String> getNaggingScreenActionParams(boolean download, String screen) {
        return params("action", download ? EventDefinitions.LabelNagging.download : EventDefinitions.LabelNagging.close, "screen", screen);
    }

    public static Map<String, String> getSaleParams(boolean buy, SaleInfo saleInfo) {
        return params("buy", buy, "sale", saleInfo.getId(), "sku", saleInfo.getSku());
    }

    public static Map<String, String> getTutorialParamsOnPageClosed(boolean firstRun, int page, long elapsedMs) {
        // Integer division drops the fraction, so 2999 ms becomes seconds=2.
        return params("first_run", firstRun, "page", page, "seconds", elapsedMs / 1000);
    }

    public static Map<String, String> getVideoFinished(String provider, boolean finished) {
        return params("provider", provider, "finished", finished);
    }

    public static Map<String, String> getSharingParams(int round, boolean win, String label) {
        return params("round", round, "win", win, "label", label);
    }

    public static Map<String, String> getNoCooldownOptionsParams(String label, boolean skip) {
        return params("label", label, "skip", skip);
    }

    public static Map<String, String> getMagicOwnedParams(int magic) {
        return params("magic", magic);
    }

    public static Map<String, String> getRoundParams(int round) {
        return params("round", round);
    }

    public static Map<String, String> getTimeChange(boolean tourneyWaiting) {
        return params("tourney_waiting", tourneyWaiting);
    }
}
