/*
 * Runs the app under Robolectric against StandInServer and checks the cross-promo library end to
 * end. It covers fetching and keeping the promo data, the main menu banner and its link, the
 * interstitial dialogs at navigation events, and the analytics events they send. The static
 * helpers are also used by AdNetworksTest. until polls a supplier while advancing the looper, find
 * walks a view tree, and shownBanner, shownDialog and closeButton wait for particular views. Each
 * test clears the server's recorded requests first, so only its own traffic is seen.
 */
package com.solvavex.mhcrosspromo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.mhcrosspromo.views.BannerView;
import com.solvavex.networking.MHAnalytics.MHAnalytics;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.navigation.NavDef;
import com.solvavex.solitaire.navigation.event.NavEvent;
import com.solvavex.solitaire.ui.RunningApp;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** The house promos of the cross-promo library in the running app, from the promo data the stand-in server serves. */
@RunWith(RobolectricTestRunner.class)
public class CrossPromoTest {

    /**
     * The promo data host; the file the first test compares against sits under a folder of the
     * same name.
     */
    static final String HOST = "stats2.analytics-host.example";

    StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start();
        server.clear();
    }

    @Test
    public void thePromoDataIsFetchedKeptOnDiskAndNotModifiedOnTheNextStart() throws Exception {
        RunningApp app = RunningApp.returning();
        // until stops on the first non-null value, so null here means no fetch has been recorded
        // yet.
        until(app, () -> server.requests(HOST, "/api/v1/CrossFetch").isEmpty() ? null : true);
        StandInServer.Request fetch = server.requests(HOST, "/api/v1/CrossFetch").get(0);
        assertEquals("POST", fetch.method);
        assertEquals("mobs_and", fetch.param("client_identifier"));
        // The first start sends an empty hash, as no promo data is kept yet.
        assertEquals("", fetch.param("req_hash"));
        File kept = new File(app.activity.getFilesDir(), "mhxp/data.json");
        until(app, () -> kept.exists() ? true : null);
        JSONObject served = new JSONObject(new String(Files.readAllBytes(
                new File("stubs/cdn/" + HOST + "/api/v1/CrossFetch.json").toPath()), "UTF-8"));
        // Both sides are parsed and written out again, so differences in whitespace or layout
        // between the two files do not count.
        assertEquals(served.toString(), new JSONObject(new String(Files.readAllBytes(kept.toPath()), "UTF-8")).toString());

        server.clear();
        RunningApp next = RunningApp.returning();
        until(next, () -> server.requests(HOST, "/api/v1/CrossFetch").isEmpty() ? null : true);
        // The second start sends back the hash of the data it kept, and the banner must still
        // show.
        assertEquals(served.getString("hash"), server.requests(HOST, "/api/v1/CrossFetch").get(0).param("req_hash"));
        assertNotNull(until(next, () -> shownBanner(next)));
    }

    @Test
    public void theMainMenuShowsTheBannerItsConditionsPickAndAClickOpensItsLink() {
        RunningApp app = RunningApp.returning();
        BannerView banner = until(app, () -> shownBanner(app));
        assertTrue(RunningApp.onScreen(banner));
        assertEquals(320, ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth());

        banner.performClick();
        // Robolectric records started activities instead of launching them; the next one is the
        // intent the click fired.
        Intent opened = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getDataString(), opened.getDataString().startsWith(
                "https://play.google.com/store/apps/details?id=com.example.othergame&referrer=b%3Dstandin_banner"));
    }

    @Test
    public void betweenRoundsAndAtATourneysEndTheHouseInterstitialShowsUntilItsCloseButton() {
        RunningApp app = RunningApp.returning();
        for (NavDef.Event event : new NavDef.Event[] {NavDef.Event.round_1_ad, NavDef.Event.round_2_ad,
                NavDef.Event.tourney_win_ad, NavDef.Event.tourney_lose_ad}) {
            GlobalEventBus.get().post(new NavEvent(app.activity, event));
            // getLatestDialog returns the newest dialog, and only a showing one ends the wait, so
            // each event must open its dialog.
            Dialog dialog = shownDialog(app);
            closeButton(app, dialog).performClick();
            // 500 ms of looper time lets the dismissal run before isShowing is checked.
            app.run(500);
            assertFalse(event.name(), dialog.isShowing());
        }
    }

    @Test
    public void theLibrarysViewClickAndCloseEventsReachMhAnalytics() throws Exception {
        RunningApp app = RunningApp.returning();
        MHAnalytics analytics = MHAnalytics.getInstance(app.activity);
        // Flushing and then clearing the requests removes the batches from the app's start, so the
        // events below come only from this dialog.
        analytics.forceSendNow();
        until(app, () -> sentEvents().isEmpty() ? null : true);
        server.clear();

        GlobalEventBus.get().post(new NavEvent(app.activity, NavDef.Event.round_1_ad));
        Dialog dialog = shownDialog(app);
        ImageView close = closeButton(app, dialog);
        find(dialog.getWindow().getDecorView(), BannerView.class, v -> true).performClick();
        close.performClick();
        analytics.forceSendNow();
        until(app, () -> sentEvents().isEmpty() ? null : true);
        // Exactly three standin_interstitial entries are expected, after the dialog was viewed,
        // its banner clicked and the dialog closed.
        assertEquals(Arrays.asList("standin_interstitial=1", "standin_interstitial=1", "standin_interstitial=1"),
                sentEvents().stream().filter(e -> e.startsWith("standin_interstitial")).collect(Collectors.toList()));
    }

    /** The events of the batches MH analytics sent to its collector, as name=value. */
    List<String> sentEvents() {
        List<String> events = new ArrayList<>();
        for (StandInServer.Request batch : server.requests("logs.gamestudio.example", "/")) {
            try {
                // Each batch's data parameter is Base64 of a JSON object whose "e" array holds
                // entries with a name under "e" and a value under "v".
                JSONArray sent = new JSONObject(new String(Base64.getDecoder().decode(batch.param("data")), "UTF-8")).getJSONArray("e");
                for (int i = 0; i < sent.length(); i++) {
                    events.add(sent.getJSONObject(i).getString("e") + "=" + sent.getJSONObject(i).getString("v"));
                }
            } catch (Exception e) {
                // A batch that cannot be decoded fails the test instead of being skipped.
                throw new IllegalStateException(e);
            }
        }
        return events;
    }

    static BannerView shownBanner(RunningApp app) {
        View container = app.view(R.id.adContainer);
        // A banner counts as shown only once its drawable is set; null while the container or
        // image is missing keeps until waiting.
        return container == null ? null : find(container, BannerView.class, v -> v.getDrawable() != null);
    }

    static Dialog shownDialog(RunningApp app) {
        return until(app, () -> {
            Dialog shown = ShadowDialog.getLatestDialog();
            return shown != null && shown.isShowing() ? shown : null;
        });
    }

    /** The interstitial's close button, added once its picture is drawn (the dialog's window drawn as RunningApp draws the activity's). */
    static ImageView closeButton(RunningApp app, Dialog dialog) {
        View window = dialog.getWindow().getDecorView();
        return until(app, () -> {
            // Drawing needs a laid-out window, and createBitmap rejects a zero width or height, so
            // no drawing happens until the window has a size.
            if (window.getWidth() > 0 && window.getHeight() > 0) {
                window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
            }
            // The first ImageView that is not a BannerView is taken as the close button.
            return find(window, ImageView.class, v -> !(v instanceof BannerView));
        });
    }

    static <T extends View> T find(View view, Class<T> type, Predicate<T> test) {
        // The search is pre-order: a matching parent is returned before its children are searched,
        // and the first match in child order wins.
        if (type.isInstance(view) && test.test(type.cast(view))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lets the looper's time pass (and real time for the library's threads) until found gives a value. */
    static <T> T until(RunningApp app, Supplier<T> found) {
        // The limit is twenty seconds of wall clock; each round advances the looper 100 ms and
        // sleeps 40 ms.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            T value = found.get();
            if (value != null) {
                return value;
            }
            app.run(100);
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("not found in time");
        return null;
    }
}
