package com.solvavex.solitaire.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.mhcrosspromo.MHCrossPromo;
import com.solvavex.mhcrosspromo.banners.TypeInterstitialView;
import com.solvavex.networking.MHAnalytics.MHAnalytics;
import com.solvavex.networking.MHAnalytics.MHAnalyticsConfig;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.behaviour.update.Nagging;
import com.solvavex.solitaire.game.ftue.FtueStepHelper;
import com.solvavex.solitaire.helpers.StatsHelper;
import com.solvavex.solitaire.ui.modals.FreeMagicFragment;
import com.solvavex.solitaire.ui.modals.SalesFragment;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/**
 * MainActivity started as a launcher starts it, and driven as a user does: the looper's time passes in steps with
 * the window drawn between them (views that scroll or slide move only then), the shown views are found by id on
 * the screen, and clicked.
 */
public class RunningApp {
    public final MainActivity activity;
    private final ActivityController<MainActivity> controller;

    private RunningApp(boolean returning) {
        StandInServer.start();
        newProcess();
        if (returning) {
            Context context = RuntimeEnvironment.getApplication();
            StatsHelper.setFirstLaunchVersion(context);
            FtueStepHelper.setStep(context, FtueStepHelper.UNLOCK_STEP_MAX);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** A new user's first start: the main menu, and the tutorial over it. */
    public static RunningApp start() {
        return new RunningApp(false).run(1000);
    }

    /** The start of a user who has played the first tourneys: the main menu. */
    public static RunningApp returning() {
        return new RunningApp(true).run(1000);
    }

    /**
     * A start from the launcher is a process's first: the app's singletons that the tests before it left behind
     * begin anew, as after the system ended the app: the event bus, MH analytics (its sender stopped), the update
     * nag's, Picasso's (whose threads Robolectric ended with the test that made them) and the cross-promo library's.
     * Tests of the app's parts that start no activity call it too.
     */
    public static void newProcess() {
        GlobalEventBus.onDestroy();
        MHAnalytics analytics = ReflectionHelpers.getStaticField(MHAnalytics.class, "_instance");
        if (analytics != null) {
            MHAnalyticsConfig off = new MHAnalyticsConfig();
            off.isEnabled = false;
            analytics.setConfig(off);
        }
        for (Class<?> type : new Class<?>[] {MHAnalytics.class, MHCrossPromo.class}) {
            ReflectionHelpers.setStaticField(type, "_instance", null);
        }
        ReflectionHelpers.setStaticField(Nagging.class, "mInstance", null);
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        ReflectionHelpers.setStaticField(TypeInterstitialView.class, "isDisplaying", false);
    }

    /** Lets ms of the looper's time pass, 100 ms a step, with a little real time for the app's own threads. */
    public RunningApp run(long ms) {
        for (; ms > 0; ms -= 100) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(ms, 100)));
            View window = activity.getWindow().getDecorView();
            if (window.getWidth() > 0 && window.getHeight() > 0) {
                window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
            }
        }
        return this;
    }

    /** Play on the main menu, as a user who wants a game: the start flow's offers shown first (the sale, the daily
        free magic) are closed. */
    public RunningApp play() {
        click(R.id.btnMainMenuStartTourney);
        for (Fragment offer = modal(); offer instanceof SalesFragment || offer instanceof FreeMagicFragment; offer = modal()) {
            click(R.id.btnClose);
        }
        return this;
    }

    /** The screen shown in the modal container, or null. */
    public Fragment modal() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.modalContainer);
    }

    /** The view with this id that is shown and lies on the screen, or null. */
    public View view(int id) {
        return find(activity.getWindow().getDecorView(), id);
    }

    /** Clicks the shown view with this id, and lets half a second pass. */
    public RunningApp click(int id) {
        View view = view(id);
        assertNotNull("no view on screen with id " + activity.getResources().getResourceEntryName(id), view);
        view.performClick();
        return run(500);
    }

    public static boolean onScreen(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        View window = view.getRootView();
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && at[0] >= 0 && at[1] >= 0
                && at[0] + view.getWidth() <= window.getWidth() && at[1] + view.getHeight() <= window.getHeight();
    }

    private static View find(View view, int id) {
        if (view.getId() == id && onScreen(view)) {
            return view;
        }
        if (view instanceof ViewGroup && view.isShown()) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What another device of the player posts to the game API: the form, to the action (and its query). */
    public static void postedByAnotherDevice(String action, String form) throws IOException {
        HttpURLConnection post = (HttpURLConnection) new URL("https://api.gamestudio.example/mobs/v1/" + action)
                .openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = post.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, post.getResponseCode());
        post.disconnect();
    }

    /** The user quits the app and the system ends its process; then the app starts again, in a new process. */
    public RunningApp restart() {
        activity.finish();
        controller.pause().stop().destroy();
        activity.getSolitaireApp().setAppStarted(false);
        return returning();
    }

    /** The controller that built the activity, to take it through the lifecycle as the system does when the user
        leaves it, returns or quits. */
    public ActivityController<MainActivity> lifecycle() {
        return controller;
    }
}
