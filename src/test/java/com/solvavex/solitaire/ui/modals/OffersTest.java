/*
 * Drives the running app through four magic offers and checks each one's screens, texts and
 * outcomes. The CDN sale test counts StandInServer's requests before and after, so requests from
 * earlier tests don't change the result. It needs two starts, the second with a pause and resume,
 * before the menu's ad slot holds the sale button. The store offers are reached from a returning
 * user's main menu, the churning offer from a purchase row written to the history database before
 * the app starts, and the daily free magic from the alarm the app schedules. Sale pages are tapped
 * through their JavaScript interface by the tap helper.
 */
package com.solvavex.solitaire.ui.modals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.churning_offers.FragmentChurningOffer;
import com.solvavex.solitaire.churning_offers.PurchaseData;
import com.solvavex.solitaire.churning_offers.db.PurchaseHistoryDbHelper;
import com.solvavex.solitaire.magic.MagicHelper;
import com.solvavex.solitaire.receivers.FreeMagicReceiver;
import com.solvavex.solitaire.ui.RunningApp;
import com.solvavex.solitaire.ui.views.CustomWebView;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** The offers of magic: the CDN's sale, the mega sale, the churning offer and the daily free magic. */
@RunWith(RobolectricTestRunner.class)
public class OffersTest {

    /**
     * Path prefix shared by sales.json and the sale zips on the CDN host; both request counts
     * below are keyed on it.
     */
    private static final String SALES = "/release-1/static/mobile/sales/android/";

    @Test
    public void theCdnSaleOpensFromTheMainMenusSaleButtonWithItsPage() throws Exception {
        StandInServer server = StandInServer.start();
        // Baselines: the later counts are compared as differences, so requests made by other tests
        // in the same run don't matter.
        int jsons = server.requests("cdn.gamestudio.example", SALES + "sales.json").size();
        int zips = server.requests("cdn.gamestudio.example", SALES + "sale_1.zip").size();
        RunningApp app = RunningApp.returning();
        // Runs the app in 100 ms steps, at most 50 of them (5 seconds), until the sales helper
        // reports a current sale.
        for (int step = 0; step < 50 && app.activity.getSalesHelper().getCurrentSale(true) == null; step++) {
            app.run(100);
        }
        // the user quits, and the app starts again in a new process: its store now asks for the sale's pack
        app = app.restart();
        // the user leaves and returns once the store's packs are known: the menu shows the sale's button
        app.lifecycle().pause().stop().restart().start().resume().visible();
        app.run(500);

        // The ad container's first child must be the sale's web view; an ad would be some other
        // view type.
        View button = ((ViewGroup) app.view(R.id.adContainer)).getChildAt(0);
        assertTrue("the sale's button, not an ad", button instanceof CustomWebView);
        assertTrue(shadowOf((WebView) button).getLastLoadedUrl().endsWith("/sales/sale_1/offer.button.html"));
        // Taps the button page through its script interface; the 500 ms that follow let the sale
        // modal open.
        tap((WebView) button);
        app.run(500);

        assertEquals(SalesFragment.class, app.modal().getClass());
        WebView page = (WebView) app.activity.findViewById(R.id.webview);
        assertTrue(page.isShown());
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/sales/sale_1/offer.modal.html"));
        // Tapping the modal page starts a purchase, and the test expects it to end in the
        // purchase_error alert.
        tap(page);
        app.run(500);
        assertEquals(app.activity.getString(R.string.purchase_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // the second start read sales.json again, and the kept zip passed its md5 check
        assertEquals(jsons + 2, server.requests("cdn.gamestudio.example", SALES + "sales.json").size());
        // Worked counts: sales.json is fetched once per start, so two starts add 2; the zip adds
        // only 1 because the restart reused the kept file.
        assertEquals(zips + 1, server.requests("cdn.gamestudio.example", SALES + "sale_1.zip").size());
    }

    @Test
    public void afterFiveGamesTheMegaSaleCountdownOpensTheStoreWithTheSalePacks() {
        RunningApp app = RunningApp.returning();
        // Five finished games, each reported as won, are what bring up the mega sale.
        for (int game = 0; game < 5; game++) {
            // what the game board reports at the end of each game
            app.activity.getMagicHelper().onGameFinished(true);
        }
        app.run(1000);

        TextView countdown = (TextView) app.view(R.id.tvMegaSaleCountdown);
        // The pattern accepts only 59:50 to 59:59, so after the 1000 ms run the countdown must
        // read within ten seconds below 60:00.
        assertTrue(countdown.getText().toString(), countdown.getText().toString().matches("59:5\\d"));
        app.click(R.id.btnMegaSale);

        assertEquals(MagicStoreFragment.class, app.modal().getClass());
        assertEquals(app.activity.getString(R.string.modal_store_title), ((TextView) app.view(R.id.txtRibbon)).getText());
        ViewGroup rows = (ViewGroup) app.view(R.id.itemContainer);
        // The first pack row shows the sale quantity, 800, beside its original 400.
        assertEquals("800", ((TextView) rows.getChildAt(0).findViewById(R.id.txtMagicQuantity)).getText());
        assertEquals("400", ((TextView) rows.getChildAt(0).findViewById(R.id.txtOriginalQuantity)).getText());
    }

    @Test
    public void aBuyerWhoLastBoughtWeeksAgoGetsTheChurningOfferOfThatPack() {
        Context context = RuntimeEnvironment.getApplication();
        // Marks the user as a payer before the app starts, so the start-up check sees a buyer.
        MagicHelper.setUserPayingStatus(context, EventDefinitions.PayingStatus.payer.ordinal());
        // The purchase time is in seconds: now in seconds minus 20 × 86,400 = 1,728,000 seconds.
        long twentyDaysAgo = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) - TimeUnit.DAYS.toSeconds(20);
        new PurchaseHistoryDbHelper(context).insertPurchaseDetails(new PurchaseData("25_magic_regularuser_normalday",
                1.99, "$1.99", 25, "", twentyDaysAgo, 30, 5));

        RunningApp app = RunningApp.returning();

        // The offer modal is up at start, with no click, and names the last pack bought: 25 magic
        // at $1.99.
        assertEquals(FragmentChurningOffer.class, app.modal().getClass());
        assertEquals("25", ((TextView) app.view(R.id.tvChurningLastOfferMagicQty)).getText());
        assertEquals("$1.99", ((TextView) app.view(R.id.tvChurningPrice)).getText());
        // Buying from the offer ends in the purchase_error alert, as the sale page's purchase
        // does.
        app.click(R.id.btnChurningBuy);
        assertEquals(app.activity.getString(R.string.purchase_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void theDailyFreeMagicIsClaimedFromTheStoreAfterConnectingFacebook() {
        // For a returning user, the tourney button opens the free magic modal first.
        RunningApp app = RunningApp.returning().click(R.id.btnMainMenuStartTourney);
        assertEquals(FreeMagicFragment.class, app.modal().getClass());

        app.click(R.id.btnFbConnectText);
        ViewGroup rows = (ViewGroup) app.view(R.id.itemContainer);
        // The free magic's claim button sits in the last row of the store's items.
        rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.btnBuyMagic).performClick();
        app.run(2000);

        // The claim adds exactly one magic to the registration amount, and afterwards the daily
        // offer is used up.
        assertEquals(MagicHelper.FREE_MAGIC_AT_REGISTRATION + 1, app.activity.getMagicHelper().getAvailableMagic());
        assertFalse(MagicHelper.isFreeMagicAvailable(app.activity));
    }

    @Test
    public void theDailyAlarmNotifiesOfTheFreeMagicUntilItIsClaimed() throws Exception {
        RunningApp app = RunningApp.returning();
        ShadowAlarmManager.ScheduledAlarm daily = null;
        // Keeps the last scheduled alarm whose intent targets FreeMagicReceiver; the other alarms
        // in the list are ignored.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.activity.getSystemService(AlarmManager.class))
                .getScheduledAlarms()) {
            if (FreeMagicReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent()
                    .getClassName())) {
                daily = alarm;
            }
        }
        assertEquals(AlarmManager.INTERVAL_DAY, daily.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(daily.getTriggerAtMs());
        // The hour is read in the default time zone, and the trigger must fall between 10:00 and
        // 19:59.
        assertTrue(at.get(Calendar.HOUR_OF_DAY) >= 10 && at.get(Calendar.HOUR_OF_DAY) < 20);

        NotificationManager notifications = app.activity.getSystemService(NotificationManager.class);
        // Fires the alarm's PendingIntent directly instead of waiting a day for it.
        daily.operation.send();
        app.run(100);
        assertEquals(1, shadowOf(notifications).size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(app.activity.getString(R.string.notification_free_magic),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Clears the first notification, so the count after the second send reflects only that
        // send.
        notifications.cancelAll();
        app.activity.getMagicHelper().claimFreeMagic();
        daily.operation.send();
        app.run(100);
        // Once the magic is claimed, the same alarm posts no notification.
        assertEquals(0, shadowOf(notifications).size());
    }

    /** Taps a sale page: its script calls onClick() on the web view's "callback" interface. */
    private static void tap(WebView page) throws Exception {
        // Reflection is used because the interface object's class is not known to this test;
        // getMethod finds its public onClick.
        Object callback = shadowOf(page).getJavascriptInterface("callback");
        Method onClick = callback.getClass().getMethod("onClick");
        // setAccessible lets invoke go through even when the interface's class is not public to
        // this package.
        onClick.setAccessible(true);
        onClick.invoke(callback);
    }
}
