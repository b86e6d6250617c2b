/*
 * Sends the game's analytics events to a Google Analytics tracker, and copies them to
 * MHAnalyticsHelper and SwrveHelper unless the category or event is excluded, adding a Crashlytics
 * breadcrumb. Each public track method turns game data (rounds, AI levels, purchases, durations,
 * screens) into a category, action, label and integer value. It then hands them to the private
 * five-argument send, which does nothing when no tracker is available. Trackers are built lazily
 * by getTracker and cached in a static map, and the first one can only be built after init has
 * stored the application. Custom dimensions and e-commerce item and transaction hits go straight
 * to the global tracker and are not copied elsewhere.
 */
package com.solvavex.solitaire.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.amazon.device.iap.model.Receipt;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solvavex.build.GuiConfig;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.game.Shuffle;
import com.solvavex.solitaire.game.events.GameResultEvent;
import com.solvavex.solitaire.magic.googleiabutils.Purchase;
import com.solvavex.solitaire.models.MagicStoreItem;
import com.solvavex.solitaire.models.Player;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.modules.SwrveHelper;
import com.solvavex.solitaire.navigation.NavDef;
import com.solvavex.solitaire.navigation.Node;
import com.solvavex.solitaire.tourney.avatar.handler.IAvatar;
import com.solvavex.solitaire.ui.SolitaireApplication;
import com.solvavex.solitaire.ui.views.BaseView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.zenvevik.android.utils.ConnectivityUtils;
import net.zenvevik.android.utils.Logger;

public class GoogleAnalyticsHandler implements EventDefinitions {
    /**
     * Set by init and cleared by onTerminate; getTracker needs it only to build a tracker that is
     * not yet cached, so trackers cached earlier keep working after onTerminate.
     */
    private static SolitaireApplication mApp;

    private static final String PROPERTY_ID = "UA-00000000-1";
    public static final String PROPERTY_ID_DEBUG = "UA-00000000-2";
    public static final String PROPERTY_ID_OFFICIAL = PROPERTY_ID;

    /**
     * Cache of one tracker per TrackerName, filled only inside the synchronized getTracker;
     * entries are never removed, so a tracker lives for the rest of the process.
     */
    static HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();

    public static void onTerminate() {
        GoogleAnalyticsHandler.setApplication(null);
    }

    public static void init(SolitaireApplication application) {
        GoogleAnalyticsHandler.setApplication(application);
    }

    public static void setApplication(SolitaireApplication application) {
        mApp = application;
    }

    public static SolitaireApplication getApplication() {
        return mApp;
    }

    /**
     * Maps rounds 1, 2 and 3 to the round_N category and any other number to null; callers treat
     * null as "not a tournament round" and either send nothing or fall back to another category.
     */
    public static String getRound(int round) {
        String category = null;
        if (round == 1) {
            category = "round_1";
        } else if (round == 2) {
            category = "round_2";
        } else if (round == 3) {
            category = "round_3";
        }
        return category;
    }

    /**
     * finished is the flag callers pass about the lost game, and it only picks between the two
     * round lose labels that the copy filter below also excludes.
     */
    public static String getLoseAiLabel(boolean finished) {
        return finished ? "lose_ai_finished" : "lose_ai_not_finished";
    }

    /**
     * Synchronized so two threads cannot both miss the cache and create two trackers for the same
     * name. Returns null, and caches nothing, while no application is set; the next call after
     * init will build the tracker.
     */
    public synchronized static Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            SolitaireApplication app = getApplication();
            if (app == null) {
                return null;
            }
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(app);
            Tracker mTracker;
            analytics.setDryRun(false);

            // APP_TRACKER is built from the property id constant; GLOBAL_TRACKER and every other
            // name come from XML tracker resources.
            if (trackerId == TrackerName.APP_TRACKER) {
                mTracker = analytics.newTracker(GoogleAnalyticsHandler.PROPERTY_ID);
            } else if (trackerId == TrackerName.GLOBAL_TRACKER) {
                mTracker = analytics.newTracker(R.xml.global_tracker);
            } else {
                mTracker = analytics.newTracker(R.xml.ecomerce_tracker);
            }

            // The setting is made once, at creation, because the tracker object is then reused
            // from the cache for every later hit.
            mTracker.enableAdvertisingIdCollection(true);

            // 3 = log errors only
            analytics.getLogger().setLogLevel(3);
            // Only reached after a tracker was built, so a null tracker is never stored.
            mTrackers.put(trackerId, mTracker);
        }
        return mTrackers.get(trackerId);
    }

    /**
     * A null or empty user id sends nothing. Otherwise &uid is set on the tracker itself, so this
     * sign-in event and every later hit from the global tracker carry the user id.
     */
    public static void onUserSignIn(User user) {
        if (!TextUtils.isEmpty(user.getUserId())) {
            Tracker t = getTracker(TrackerName.GLOBAL_TRACKER);
            if (t != null) {
                // The value stays on the shared tracker until it is set again; it is not scoped to
                // the event below.
                t.set("&uid", user.getUserId());
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("UX")
                        .setAction("User Sign In")
                        .build());
            }

        }
    }

    /**
     * Empty or null names are ignored. The screen name stays set on the tracker, so later event
     * hits from send are also reported under this screen until another name is set.
     */
    public static void trackScreenView(String screenName) {
        try {
            // Set screen name.
            if (!TextUtils.isEmpty(screenName)) {
                // Google Analytics
                Tracker t = getTracker(TrackerName.GLOBAL_TRACKER);
                if (t != null) {
                    t.setScreenName(screenName);
                    // Send a screen view.
                    t.send(new HitBuilders.AppViewBuilder().build());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null category drops the event; action, label and value may be null and pass through as
     * they are.
     */
    public static void track(Category cat, String action, String label, Integer value) {
        if (cat != null) {
            send(cat.name(), action, label, value);
        }
    }

    private static void send(String category, String action, String label, Integer value) {
        send(category, action, label, value, null);
    }

    /**
     * Central path for every event. It sends the GA hit, decides whether to copy it to
     * MHAnalyticsHelper and SwrveHelper, and logs a Crashlytics breadcrumb. A null value becomes
     * 0. Any exception, including one from a helper, is caught and printed, so tracking never
     * stops the caller.
     */
    private static void send(String category, String action, String label, Integer value, String appScreen) {
        try {
            Tracker t = getTracker(TrackerName.GLOBAL_TRACKER);
            if (t != null) {
                // appScreen is only passed by trackMagicBought; setting it changes the tracker's
                // screen name for this hit and for all later ones.
                if (appScreen != null) {
                    t.setScreenName(appScreen);
                }
                t.send(new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(action)
                        .setLabel(label)
                        .setValue(value != null ? value : 0)
                        .build());

                // mirror the event to MH analytics and Swrve, except AI estimates and app starts
                boolean syncDimemsions = true;
                // Matching uses contains, not equals, so derived categories such as ai_estimate_2
                // or ai_estimate_fail are also kept out of the copies as long as they contain a
                // CategoryAiEstimate name.
                for (CategoryAiEstimate cat : CategoryAiEstimate.values()) {
                    if (category.contains(cat.name())) {
                        syncDimemsions = false;
                    }
                }
                if (Category.app_start.name().equals(category)) {
                    syncDimemsions = false;
                }
                // Computed even when copying is off because the Crashlytics breadcrumb below also
                // needs a non-null int.
                int v = value != null ? value : 0;
                if (syncDimemsions) {
                    // The banned lists are matched as prefixes of this combined string, not of the
                    // raw category. A null or empty result also returns early, before
                    // MHAnalyticsHelper is called.
                    String swrveEvent = SwrveHelper.getFullEvent(category, action, label);

                    // A return here also skips the Crashlytics log below. For example, every
                    // round_1.win... event reaches only Google Analytics and leaves no breadcrumb.
                    for (String banned : mirror_banned) {
                        if (TextUtils.isEmpty(swrveEvent) || swrveEvent.startsWith(banned)) {
                            return; // banned from mirroring to MH and Swrve
                        }
                    }
                    MHAnalyticsHelper.event(category, action, label, v);

                    // Runs after the MHAnalyticsHelper call, so events that only match this list
                    // still reach MH analytics but not Swrve, and still get the breadcrumb.
                    for (String banned : mirror_banned_swrve) {
                        if (TextUtils.isEmpty(swrveEvent) || swrveEvent.startsWith(banned)) {
                            return; // banned from mirroring to Swrve
                        }
                    }
                    SwrveHelper.track(swrveEvent, v);
                }

                // Reached for events that were not copied at all, such as app_start or ai_estimate
                // categories, and for events that passed both banned lists.
                Crashlytics.log(getLog(category, action, label, v));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds category.action.label with empty parts left out, then " v = " and the value. For
     * example, ("magic", "in", null, 5) gives "magic.in v = 5", and an empty category gives
     * "no_category".
     */
    private static String getLog(String category, String action, String label, int value) {
        String msg = null;
        if (TextUtils.isEmpty(category)) {
            msg = "no_category";
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append(category);
            if (!TextUtils.isEmpty(action)) {
                builder.append(".").append(action);
            }
            if (!TextUtils.isEmpty(label)) {
                builder.append(".").append(label);
            }
            builder.append(" v = ").append(value);
            msg = builder.toString();
        }
        return msg;
    }

    /**
     * Prefixes kept out of SwrveHelper only; matching events are still sent to MHAnalyticsHelper.
     */
    private static final String[] mirror_banned_swrve = new String[]{
            "shuffles",
    };

    /**
     * Prefixes kept out of both MHAnalyticsHelper and SwrveHelper; matching events are still sent
     * to Google Analytics. startsWith is used, so any full event that begins with one of these
     * strings is excluded, not only exact matches.
     */
    private static final String[] mirror_banned = new String[]{
            "app_start",
            "avatar",
            "inactive_user",
            "round_1.lose_ai_finished",
            "round_1.lose_ai_not_finished",
            "round_1.magic_used",
            "round_1.stuck",
            "round_1.win",
            "round_2.lose_ai_finished",
            "round_2.lose_ai_not_finished",
            "round_2.magic_used",
            "round_2.stuck",
            "round_2.win",
            "round_3.lose_ai_finished",
            "round_3.lose_ai_not_finished",
            "round_3.magic_used",
            "round_3.stuck",
            "round_3.win",
            "engagement_d",
            "engagement_np",
            "engagement_p",
    };

    /**
     * Convenience overloads that pass a value of 0, so these events still carry a value field of 0
     * in GA and the log.
     */
    private static void send(String category, String action, String label) {
        send(category, action, label, 0);
    }

    private static void send(String category, String action) {
        send(category, action, null, 0);
    }

    /**
     * Sends an event hit that carries only the custom dimension, with no category or action set.
     * ix is 1-based, as GA custom dimensions are, which is why callers add 1 to the enum ordinal.
     * Errors go to AnalyticsHelper instead of being printed.
     */
    private static void setCustomVariable(int ix, String value) {
        try {
            Tracker t = getTracker(TrackerName.GLOBAL_TRACKER);
            if (t != null) {
                t.send(new HitBuilders.EventBuilder()
                        .setCustomDimension(ix, value)
                        .build());
            }
        } catch (Exception e) {
            AnalyticsHelper.logCrashlyticsException(e);
        }
    }

    /**
     * Sends a prebuilt parameter map without the copy and log steps of send; nothing is sent when
     * the tracker is unavailable.
     */
    private static void trackEvent(Map<String, String> params) {
        Tracker t = getTracker(TrackerName.GLOBAL_TRACKER);
        if (t != null) {
            t.send(params);
        }
    }

    /**
     * Records a store purchase as two linked hits, an item and then a transaction, sharing the
     * order id as the transaction id so GA can join them. Revenue is the item's price value and
     * tax and shipping are fixed at 0; quantity appears only on the item hit.
     */
    public static void doTrackEccomerce(MagicStoreItem item, Purchase purchase, String planName) {
        trackEvent(new HitBuilders.ItemBuilder()
                .setTransactionId(purchase.getOrderId())
                .setCurrencyCode(item.getCurrency())
                .setCategory(Category.magic.name())
                .setName(item.getName())
                .setSku(purchase.getSku())
                .setPrice(item.getPriceValue())
                .setQuantity(item.getQuantity())
                .build()
        );

        trackEvent(new HitBuilders.TransactionBuilder()
                .setTransactionId(purchase.getOrderId())
                .setAffiliation(planName)
                .setRevenue(item.getPriceValue())
                .setTax(0)
                .setShipping(0)
                .setCurrencyCode(item.getCurrency())
                .build());
    }

    /**
     * Same two-hit pattern as the overload above, for a Receipt; the receipt id serves as the
     * transaction id.
     */
    public static void doTrackEccomerce(MagicStoreItem item, Receipt purchase, String planName) {
        trackEvent(new HitBuilders.ItemBuilder()
                .setTransactionId(purchase.getReceiptId())
                .setCurrencyCode(item.getCurrency())
                .setCategory(Category.magic.name())
                .setName(item.getName())
                .setSku(purchase.getSku())
                .setPrice(item.getPriceValue())
                .setQuantity(item.getQuantity())
                .build()
        );

        trackEvent(new HitBuilders.TransactionBuilder()
                .setTransactionId(purchase.getReceiptId())
                .setAffiliation(planName)
                .setRevenue(item.getPriceValue())
                .setTax(0)
                .setShipping(0)
                .setCurrencyCode(item.getCurrency())
                .build());
    }

    /**
     * The SKU becomes the label and validity becomes the value 1 or 0, so valid and invalid checks
     * are counted under the same action.
     */
    public static void doTrackPurchaseValidation(String mSku, boolean isValid) {
        GoogleAnalyticsHandler.send("purchase", "validation", mSku, isValid ? 1 : 0);
    }

    public static void setFacebookStatus(FacebookStatus facebookStatus) {
        // ordinal() + 1 turns the enum position into a 1-based dimension index, so the order of
        // the CustomDimensions constants must match the dimension slots set up in GA.
        GoogleAnalyticsHandler.setCustomVariable(EventDefinitions.CustomDimensions.facebook.ordinal() + 1, facebookStatus.name());
    }

    public static void setPayingStatus(PayingStatus payingStatus) {
        GoogleAnalyticsHandler.setCustomVariable(EventDefinitions.CustomDimensions.payingStatus.ordinal() + 1, payingStatus.name());
    }

    public static void setUserValidation(UserValidation userValidation) {
        GoogleAnalyticsHandler.setCustomVariable(EventDefinitions.CustomDimensions.userValidation.ordinal() + 1, userValidation.name());
    }

    /**
     * Locale.US keeps the digits ASCII whatever the device locale, so the dimension values stay
     * comparable.
     */
    public static void setUserLevel(int userLevel) {
        GoogleAnalyticsHandler.setCustomVariable(EventDefinitions.CustomDimensions.userLevel.ordinal() + 1, String.format(Locale.US, "%d", userLevel));
    }

    public static void setTourneyWins(int totalTourneyWins) {
        GoogleAnalyticsHandler.setCustomVariable(EventDefinitions.CustomDimensions.tourneyWins.ordinal() + 1, String.format(Locale.US, "%d", totalTourneyWins));
    }

    /**
     * Rounds 1 to 3 get their own free label; any other round, including 0 or negative, counts as
     * a cooldown claim.
     */
    public static void trackMagicInClaim(int round, int magicAmmount) {
        LabelMagicIn label = LabelMagicIn.free_cooldown;
        if (round == 3) {
            label = LabelMagicIn.free_round_3;
        } else if (round == 2) {
            label = LabelMagicIn.free_round_2;
        } else if (round == 1) {
            label = LabelMagicIn.free_round_1;
        }
        trackMagicInFree(label, magicAmmount);
    }

    /**
     * Two calls: a GA magic/in/purchase event through send, then a direct currency-in call to
     * SwrveHelper that runs even when no tracker exists.
     */
    public static void trackMagicInPurchase(int magicAmmount) {
        send(Category.magic.name(), "in", LabelMagicIn.purchase.name(), magicAmmount);
        SwrveHelper.trackCurrencyIn(CategoryCurrency.Magic.name(), magicAmmount);
    }

    public static void trackMagicInFree(LabelMagicIn label, int magicAmmount) {
        send(Category.magic.name(), "in", label.name(), magicAmmount);
        SwrveHelper.trackCurrencyIn(CategoryCurrency.Magic.name(), magicAmmount);
    }

    /**
     * The label name doubles as the item name given to SwrveHelper.trackCurrencyOut, so renaming a
     * LabelMagicOut constant changes both reports.
     */
    public static void trackMagicOut(Category category, LabelMagicOut label, int magicAmmount) {
        send(category.name(), "out", label.name(), magicAmmount);
        SwrveHelper.trackCurrencyOut(label.name(), CategoryCurrency.Magic.name(), magicAmmount, magicAmmount);
    }

    /**
     * Rounds outside 1 to 3 send nothing. Otherwise it picks the label by position, round 2 giving
     * values()[1], so the first three LabelMagicOut constants must stay in round order.
     */
    public static void trackMagicOut(Category category, int round, int magicAmmount) {
        if (round >= 1 && round <= 3) {
            LabelMagicOut label = LabelMagicOut.values()[round - 1];
            trackMagicOut(category, label, magicAmmount);
        }
    }

    /**
     * Example: round 2, AI level 4, 3 magic sends round_2 / magic_used / ai_4 with value 3. That
     * full event matches a mirror_banned entry, so it reaches GA only.
     */
    public static void trackMagicUsed(int round, int aiLevel, int magicUsed) {
        String category = getRound(round);
        String action = "magic_used";
        String label = getAiLabel(aiLevel);
        if (category != null) {
            send(category, action, label, magicUsed);
        }
    }

    /**
     * seconds is passed as the event value. A round outside 1 to 3 sends nothing.
     */
    public static void trackAiStuck(int round, int aiLevel, int seconds) {
        String category = getRound(round);
        String action = "stuck";
        String label = getAiLabel(aiLevel);
        if (category != null) {
            send(category, action, label, seconds);
        }
    }

    public static void trackAiEstimateStart() {
        send(CategoryAiEstimate.ai_estimate.name(), "start");
    }

    /**
     * Example: a successful estimate with count 2 and 15 shuffles at level 4 after 30 seconds
     * sends ai_estimate_2 / shuffle_15 / ai_4, value 30. Failure uses the single ai_estimate_fail
     * category, and the count is not included.
     */
    public static void trackAiEstimate(int estimateCount, int aiLevel, int numShuffle, boolean success, int seconds) {
        String category;
        if (success) {
            // The category contains the ai_estimate name, so send will not copy these events to MH
            // or Swrve.
            category = String.format(Locale.US, "%s_%s", CategoryAiEstimate.ai_estimate.name(), String.valueOf(estimateCount));
        } else {
            category = CategoryAiEstimate.ai_estimate_fail.name();
        }

        String action = String.format(Locale.US, "shuffle_%s", String.valueOf(numShuffle));
        String label = getAiLabel(aiLevel);
        send(category, action, label, seconds);
    }

    /**
     * The action names the level before estimating and the label the estimated level, for example
     * ai_old_3 with ai_5.
     */
    public static void trackAiEstimateSuccess(int estimateLevel, int originalLevel, int seconds) {
        String category = CategoryAiEstimate.ai_estimate_success.name();
        String action = String.format(Locale.US, "ai_old_%s", String.valueOf(originalLevel));
        String label = getAiLabel(estimateLevel);
        send(category, action, label, seconds);
    }

    /**
     * Abandoned games and rounds outside 1 to 3 are not reported. WON and WON4K both count as win;
     * every other status is a loss, split by finished.
     */
    public static void trackEndGameAi(int round, GameResultEvent.GameStatus status, boolean finished, int aiLevel, int gameDuration) {
        String category = getRound(round);
        if (category != null && status != GameResultEvent.GameStatus.ABBANDON) {
            String action;
            if (status == GameResultEvent.GameStatus.WON || status == GameResultEvent.GameStatus.WON4K) {
                action = EventDefinitions.LabelGame.win.name();
            } else {
                action = getLoseAiLabel(finished);
            }
            String label = getAiLabel(aiLevel);

            send(category, action, label, gameDuration);
        }
    }

    /**
     * Same as trackGame(event, false): the event is not treated as a draw.
     */
    public static void trackGame(GameResultEvent event) {
        trackGame(event, false);
    }

    /**
     * The action starts as end_game, first_tourney_game or draw, but ABBANDON and FORFEIT then
     * override it, even for a draw. The label depends only on status, with a wt_ prefix for world
     * tour games; other statuses leave the label null.
     */
    public static void trackGame(GameResultEvent event, boolean draw) {
        if (event != null) {
            GameResultEvent.GameStatus status = event.getGameStatus();
            String category = getRound(event.getRound());
            if (category != null) {
                String action = !draw ? (event.isFirstTourney() ? ActionGame.first_tourney_game.name() : ActionGame.end_game.name()) : ActionGame.draw.name();
                String label = null;

                // event.getTime() is in milliseconds and toSeconds truncates, so 65400 ms becomes
                // 65.
                int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(event.getTime());
                if (status == GameResultEvent.GameStatus.ABBANDON) {
                    action = ActionGame.abandon.name();
                } else if (status == GameResultEvent.GameStatus.FORFEIT) {
                    action = ActionGame.forfeit.name();
                    // An FTUE forfeit sends an extra ftue/forfeit event before the main forfeit
                    // event, so one game gives two hits.
                    if (event.isFtue()) {
                        send(category, ActionGame.ftue.name(), ActionGame.forfeit.name());
                    }
                }

                switch (status) {
                    case WON:
                        label = "win";
                        break;
                    case LOST:
                        label = "lose";
                        break;
                    case WON4K:
                        label = "win_4k";
                        break;
                }

                // Runs after the first switch and overwrites its label only for the three statuses
                // it matches; any other status keeps a null label.
                if (event.isWorldTour()) {
                    switch (status) {
                        case WON:
                            label = "wt_win";
                            break;
                        case LOST:
                            label = "wt_lose";
                            break;
                        case WON4K:
                            label = "wt_win_4k";
                            break;
                    }
                }
                send(category, action, label, seconds);
            }
        }
    }

    public static void trackBaseClick(Category cat, ActionButton act, View v) {
        trackBaseClick(cat, act, v, 0);
    }

    /**
     * Views that are not BaseView are only logged and send nothing. dirtyValue is the event value
     * and, for buy, also part of the action. For example, buy with 50 gives action buy_50.
     */
    public static void trackBaseClick(Category cat, ActionButton act, View v, int dirtyValue) {
        if (!(v instanceof BaseView)) {
            Logger.e("attempting to track a view that does not implement Base !");
        } else {
            String category = cat.name();
            String action = act.name();
            if (act == ActionButton.buy) {
                action = String.format(Locale.US, "%s_%s",
                        act.name(), String.valueOf(dirtyValue));
            }
            // The label records whether GuiConfig reports an orange background, so one button can
            // be compared across its two styles.
            boolean isOrangeButton = GuiConfig.hasOrangeBackground(v);
            String label = (isOrangeButton ? ButtonColor.orange : ButtonColor.default_color).name();
            Logger.d("cat " + category + " act " + action + " orange " + isOrangeButton + " v " + dirtyValue);
            send(category, action, label, dirtyValue);
        }
    }

    /**
     * The event category is always Action.click's name; the given category becomes the action and
     * the tag the label, with value 0.
     */
    public static void trackButtonClick(Category category, String tag) {
        send(Action.click.name(), category.name(), tag);
    }

    /**
     * Example: level 4 gives "ai_4". The label is reused by all AI-related events, so it must stay
     * in this form to keep reports consistent.
     */
    public static String getAiLabel(int level) {
        return "ai_" + String.valueOf(level);
    }

    /**
     * Nothing is sent before init. The origin is passed as appScreen, so it also becomes the
     * tracker's screen name for later hits. The value is the item's quantity, not its price.
     */
    public static void trackMagicBought(String origin, MagicStoreItem item, boolean success, boolean isPayer) {
        if (getApplication() != null) {
            String category = Category.magic.name();
            String action = success ? ActionBuy.bought.name() : ActionBuy.buy.name();
            String label = isPayer ? "user_payer" : "user_nonpayer";
            int value = item.getQuantity();

            send(category, action, label, value, origin);
        }
    }

    /**
     * The context parameter is not used. app_start is excluded from copying both by the category
     * check in send and by mirror_banned.
     */
    public static void trackAppStart(Context context) {
        send(Category.app_start.name(), null, null);
    }

    public static void trackVersionUpdate(LabelNagging label) {
        send(Category.version.name(), EventDefinitions.Action.update.name(), label.name());
    }

    //game status
    public static void trackGame(ActionGame action, int round) {
        // Rounds outside 1 to 3 send nothing; the label is null and the value 0.
        String category = getRound(round);
        if (category != null) {
            send(category, action.name(), null);
        }
    }

    public static void trackFtueGame(ActionGame action, int round) {
        String category = getRound(round);
        if (category != null) {
            send(category, ActionGame.ftue.name(), action.name());
        }

    }

    /**
     * The round only controls whether anything is sent; the event always goes under the game
     * category, so the round number is not in the hit.
     */
    public static void trackGameOrientation(LabelOrientation orientation, int round) {
        String category = getRound(round);
        if (category != null) {
            send(Category.game.name(), ActionGame.start_orientation.name(), orientation.name());
        }
    }

    public static void trackTournament(ActionTournament action, LabelTournament label) {
        send(Category.tournament.name(), action.name(), label.name());
    }


    /**
     * Outside rounds 1 to 3 the same action and label are recorded under the cooldown category
     * instead.
     */
    public static void trackMagicStore(int round, ActionStore action, LabelStore label, int magic) {
        String category = getRound(round);
        if (category != null) {
            send(category, action.name(), label.name(), magic);
        } else {
            trackMagicStore(action, label, magic);
        }
    }

    public static void trackMagicStore(ActionStore action, LabelStore label, int magic) {
        send(Category.cooldown.name(), action.name(), label.name(), magic);
    }

    ///store
    public static void trackMagicStore(ActionBuy action, String label) {
        // Store buy actions with a free-form label; value 0.
        send(Category.store.name(), action.name(), label);
    }

    public static void trackNotification(ActionNotification action, LabelNotification label) {
        send(Category.notification.name(), action.name(), label.name());
    }

    public static void trackFacebook(ActionFacebook action, LabelFacebook label, int magic) {
        send(Category.facebook.name(), action.name(), label != null ? label.name() : null, magic);
    }

    /**
     * pageIndex past the last LabelTutorial constant falls back to page_1, even when complete is
     * true. A complete tutorial indexes LabelTutorialFinish with the same index, so that enum
     * needs at least as many constants as LabelTutorial.
     */
    public static void trackTutorial(ActionTutorial action, int pageIndex, int seconds, boolean complete) {
        Enum label = LabelTutorial.page_1;
        if (pageIndex < LabelTutorial.values().length) {
            if (complete) {
                label = LabelTutorialFinish.values()[pageIndex];
            } else {
                label = LabelTutorial.values()[pageIndex];
            }
        }

        send(Category.tutorial.name(), action.name(), label.name(), seconds);
    }

    public static void trackAd(ActionAd action, String label) {
        send(Category.ad.name(), action.name(), label);
    }

    /**
     * The orientation goes in the label, so one action splits into portrait and landscape counts.
     */
    public static void trackOrientation(ActionOrientation action, boolean isPortrait) {
        LabelOrientation orientation = isPortrait ? LabelOrientation.portrait : LabelOrientation.landscape;

        send(Category.orientation.name(), action.name(), orientation.name());
    }

    /**
     * Share events from the end of a round go under round_N; cooldown shares use the cooldown
     * category. Both paths meet in trackShare.
     */
    public static void trackShareEndGame(int round, ActionShare action, LabelShare label) {
        String category = getRound(round);
        if (category != null) {
            trackShare(category, action, label);
        }
    }

    public static void trackShareCooldown(ActionShare action, LabelShare label) {
        trackShare(Category.cooldown.name(), action, label);
    }

    private static void trackShare(String category, ActionShare action, LabelShare label) {
        send(category, action.name(), label.name());
    }


    /**
     * Parse and API sync share the games label and differ only by category; count is the value.
     */
    public static void trackParse(ActionSync action, int count) {
        send(Category.parse.name(), action.name(), LabelSync.games.name(), count);
    }

    public static void trackApiCall(ActionSync action, int count) {
        send(Category.api.name(), action.name(), LabelSync.games.name(), count);
    }

    //update
    public static void trackAppUpdateSessions(String version, int sessions) {

    }

    /**
     * The app version string is the action, so each version gets its own row for the four view
     * counters below.
     */
    public static void trackAppUpdateTotalViewsWifi(String version, int viewsWifiTotal) {
        send(Category.update.name(), version, LabelUpdate.views_total_wifi.name(), viewsWifiTotal);
    }

    public static void trackAppUpdateTotalViewsNonWifi(String version, int viewsNonWifiTotal) {
        send(Category.update.name(), version, LabelUpdate.views_total_non_wifi.name(), viewsNonWifiTotal);
    }

    public static void trackUpdateViewsWifi(String version, int viewsWifiToday) {
        send(Category.update.name(), version, LabelUpdate.views_day_wifi.name(), viewsWifiToday);
    }

    public static void trackUpdateViewsNonWifi(String version, int viewsWifiToday) {
        send(Category.update.name(), version, LabelUpdate.views_day_non_wifi.name(), viewsWifiToday);
    }

    //feedback
    public static void trackFeedback(ActionFeedback action, LabelFeedback label) {
        // A null label is allowed and sent as a missing label rather than failing on name().
        String labelString = label == null ? null : label.name();
        send(Category.email.name(), action.name(), labelString);
    }

    public static void trackRate(ActionFeedback action, LabelFeedback label) {
        String labelString = label == null ? null : label.name();
        send(Category.rate.name(), action.name(), labelString);
    }

    /**
     * The action joins the two ActionDebug constant names with the old and new version numbers, so
     * each upgrade path gets its own action under the opponents_db label.
     */
    public static void trackDebugDB(int oldVersion, int newVersion) {
        StringBuilder actionBuilder = new StringBuilder();
        actionBuilder.append(ActionDebug.upgrade.name())
                .append(ActionDebug._from_).append(String.valueOf(oldVersion))
                .append(ActionDebug._to_).append(String.valueOf(newVersion));
        trackDebug(actionBuilder.toString(), LabelDebug.opponents_db.name());
    }

    public static void trackDebug(String action, String label) {
        send(Category.debug.name(), action, label);
    }

    public static void trackSwrveAttribute(String key, String value) {
        send(Category.swrve_attribute.name(), key, value);
    }

    /**
     * The promo source is added to the category, giving one xpromo_<source> category per source.
     */
    public static void trackXPromo(String promoSource, ActionXPromo install, String app) {
        send(Category.xpromo.name() + "_" + promoSource, install.name(), app);
    }

    public static void trackXPromoCohort(String promoSource) {
        send(Category.xpromo.name() + "_" + promoSource, ActionXPromo.cohort_select.name());
    }

    public static void trackAvatarReset() {
        send(Category.avatar.name(), ActionAvatar.reset.name());
    }

    /**
     * High density picks package_500 and any other density package_250; the package number is
     * appended, giving for example package_500_3. The value is 1 when the download used 3G,
     * otherwise 0.
     */
    public static void trackAvatarDownload(IAvatar.Density density, int pkg, boolean using3G) {
        LabelAvatar labelPart1 = density == IAvatar.Density.high ? LabelAvatar.package_500 : LabelAvatar.package_250;
        String label = String.format(Locale.US, "%s_%d", labelPart1.name(), pkg);

        send(Category.avatar.name(), ActionAvatar.download.name(), label, using3G ? 1 : 0);
    }

    /**
     * Buckets use strict greater-than, so exactly 5000 ms stays "1+" and 12000 ms gives "10+". The
     * value is whole seconds, for example 12 for 12000 ms. Avatar events are in mirror_banned and
     * reach GA only.
     */
    public static void trackAvatarDownloadTime(long millis) {
        String label = "1+";
        if (millis > 5 * 1000) label = "5+";
        if (millis > 10 * 1000) label = "10+";
        if (millis > 15 * 1000) label = "15+";
        if (millis > 20 * 1000) label = "20+";
        if (millis > 30 * 1000) label = "30+";
        send(Category.avatar.name(), ActionAvatar.download_time.name(), label, (int) millis / 1000);
    }

    public static void trackLeaderboard(LabelLeaderboard leaderboard, FacebookStatus facebookStatus) {
        send(Category.leaderboard.name(), leaderboard.name(), facebookStatus.name());
    }

    /**
     * Statistics views reuse the leaderboard labels as the action, with value 0.
     */
    public static void trackStats(LabelLeaderboard label) {
        send(Category.statistics.name(), label.name());
    }

    /**
     * A value of 0 or less sends nothing. click chooses between the click and view categories, and
     * the position becomes the action.
     */
    public static void trackBuyIntention(boolean click, ActionBuyIntention position, int value) {
        if (value > 0) {
            String category = click ? Category.buy_intention_click.name() : Category.buy_intention_view.name();
            send(category, position.name(), ActionBuyIntention.getNumValue(value), value);
        }
    }

    public static void trackBuyIntention(boolean click, Category position) {
        String category = click ? Category.buy_intention_click.name() : Category.buy_intention_view.name();
        send(category, ActionBuyIntention.single.name(), position.name(), 1);
    }

    public static void trackBuyIntentionBought(Category position) {
        String category = Category.buy_intention.name();
        send(category, ActionBuyIntention.bought.name(), position.name(), 1);
    }

    /**
     * Example: 7 days and 12 wins gives days_7 / tourney_wins_12. inactive_user is banned from
     * copying, so only GA receives it.
     */
    public static void trackInactiveUser(int days, int tourneyWins) {
        String category = Category.inactive_user.name();
        String action = String.format(Locale.US, "days_%d", days);
        String label = String.format(Locale.US, "tourney_wins_%d", tourneyWins);

        send(category, action, label);
    }

    public static void trackChurningView(String key) {
        String category = Category.churning.name();
        send(category, ActionChurning.view.name(), key, 1);
    }

    /**
     * A negative count is ignored; 0 is still reported.
     */
    public static void trackChurningPurchase(int numberOfViews, String key) {
        if (numberOfViews >= 0) {
            String category = Category.churning.name();
            send(category, ActionChurning.purchase.name(), key, numberOfViews);
        }
    }

    /**
     * Non-payer is the default bucket; only dolphin and payer change it. Example: dolphin, bucket
     * 10, 40 wins gives engagement_d / batch_10 / tourney_wins_40.
     */
    public static void trackTrouneyWins(PayingStatus status, int bucketSize, int totalTourneyWins) {
        String category = Category.engagement_np.name();
        if (PayingStatus.dolphin.equals(status)) {
            category = Category.engagement_d.name();
        } else if (PayingStatus.payer.equals(status)) {
            category = Category.engagement_p.name();
        }

        trackTourneyWins(category, bucketSize, totalTourneyWins);
    }

    private static void trackTourneyWins(String category, int bucketSize, int totalTourneyWins) {
        String action = String.format(Locale.US, "batch_%d", bucketSize);
        String label = String.format(Locale.US, "tourney_wins_%d", totalTourneyWins);

        send(category, action, label);
    }

    /**
     * Wi-Fi is checked first, so a device with both Wi-Fi and mobile data reports wifi; with
     * neither it reports none. A null context sends nothing.
     */
    public static void trackEndGameConnectivity(Context context) {
        if (context != null) {
            ActionConnectivity connectivity = ActionConnectivity.none;
            if (ConnectivityUtils.hasWifiConnection(context)) {
                connectivity = ActionConnectivity.wifi;
            } else if (ConnectivityUtils.hasDataConnection(context)) {
                connectivity = ActionConnectivity.data;
            }
            send(Category.connectivity.name(),
                    ActionGame.end_game.name(),
                    connectivity.name());
        }
    }

    /**
     * The shuffle number is the event value and the magic count goes in the label. The shuffles
     * prefix is banned only for Swrve, so these events still reach MHAnalyticsHelper.
     */
    public static void trackShuffle(Shuffle shuffle, int magicNumber) {
        if (shuffle != null) {
            send(Category.shuffles.name(),
                    shuffle.is4K() ? "4k" : "no4k",
                    String.format(Locale.US, "magic_used_%d", magicNumber),
                    shuffle.getShuffle());
        }
    }

    public static void trackShuffleFile(String shuffleFile) {
        if (!TextUtils.isEmpty(shuffleFile)) {
            send(Category.shuffles.name(),
                    "file",
                    shuffleFile);
        }
    }

    /**
     * Same round and AI label as trackAiStuck, but with a separate stuck_delayed action so the two
     * can be counted apart.
     */
    public static void trackAiStuckDelayed(int round, int aiLevel, int seconds) {
        String category = getRound(round);
        String action = "stuck_delayed";
        String label = getAiLabel(aiLevel);
        if (category != null) {
            send(category, action, label, seconds);
        }
    }

    public static void trackVideoAdStartInFlow(boolean available) {
        Category category = Category.video_ad;
        String action = "end_flow";
        String label = available ? "available" : "no_fill";

        send(category.name(), action, label);
    }

    /**
     * The ad network name is the label, and success is 1 or 0 in the value.
     */
    public static void trackVideoAdEndInFlow(boolean success, String network) {
        Category category = Category.video_ad;
        String action = "end_flow";

        send(category.name(), action, network, success ? 1 : 0);
    }

    public static void trackNav(NavDef.Event event) {
        trackNav(event, null);
    }

    /**
     * Events with a fragment class count as screens and the rest as plain events. When the top
     * node has a non-empty name, the label becomes "EVENT in Name" so the same event can be split
     * by where it happened.
     */
    public static void trackNav(NavDef.Event event, Node top) {
        if (event != null) {
            String action = "event";
            if (event.getFragmentClass() != null) {
                action = "screen";
            }
            if (top != null && !TextUtils.isEmpty(top.getName())) {
                send(Category.nav.name(), action, event.name() + " in " + top.getName());
            } else {
                send(Category.nav.name(), action, event.name());
            }
        }
    }

    public static void trackFtueStep(int level) {
        // Levels at or past the number of ActionFtue constants reuse the last constant, but the
        // raw level is still sent as the value, so high levels stay distinct.
        ActionFtue action = level < ActionFtue.values().length ? ActionFtue.values()[level] : ActionFtue.values()[ActionFtue.values().length - 1];
        send(Category.ftue.name(), action.name(), null, level);
    }

    /**
     * Passes are the value and the player level is grouped into ten-wide buckets by
     * getLevelInterval, so the labels stay few.
     */
    public static void trackAiPasses(int round, int passes, int level) {
        String category = getRound(round);
        if (category != null) {
            String action = Category.ai_passes.name();
            String levelLabel = getLevelInterval(level);
            send(category, action, levelLabel, passes);
        }
    }

    private static void testFunction() {


    }

    /**
     * Example: level 37 gives floor(3.7)*10 = 30 and floor(4.7)*10 = 40, so "30-39". Level 5 gives
     * a lower bound of 0, raised to 1, so "1-9". Level 95 gives "90-99", and any level of 100 or
     * more is forced to "90-100".
     */
    private static String getLevelInterval(int level) {
        double lowerBound = (double) level / 10;
        lowerBound = Math.floor(lowerBound) * 10;
        if (lowerBound < 1) lowerBound = 1;
        double upperBound = (double) level / 10 + 1;
        upperBound = Math.floor(upperBound) * 10;
        String levelLabel = String.valueOf((int) lowerBound).concat("-" + String.valueOf((int) upperBound - 1));
        if (level >= 100)
            levelLabel = "90-100";
        return levelLabel;
    }

    public static void trackUserPosition(int round, int position) {
        String category = getRound(round);
        if (category != null) {
            String action = Category.player_position.name();
            String levelLabel = String.valueOf(position);
            // A null value becomes 0 in send; the position itself is in the label.
            send(category, action, levelLabel, null);
        }
    }

    /**
     * Always sends label win and value 1 for the round's draw action. A round outside 1 to 3 sends
     * nothing.
     */
    public static void trackDrawGame(int round) {
        String category = getRound(round);
        if (category != null) {
            String action = ActionGame.draw.name();
            String cat = "win";
            send(category, action, cat, 1);
        }
    }

    /**
     * A null player or a round outside 1 to 3 sends nothing; the player's level modifier, as text,
     * becomes the label.
     */
    public static void trackEliminatedLevelModifier(int round, Player player) {
        if (player != null) {
            String category = getRound(round);
            if (category != null) {
                String action = Category.eliminated_level_modifier.name();
                String levelLabel = String.valueOf(player.getLevelModifier());
                send(category, action, levelLabel, null);
            }
        }
    }

}
