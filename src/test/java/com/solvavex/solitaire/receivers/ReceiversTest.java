/*
 * Robolectric tests of the app's broadcast receivers. They start and leave the app with RunningApp
 * and Instrumentation, send system broadcasts, and inspect the alarms and notifications recorded
 * by the shadow AlarmManager and NotificationManager. Before each test the tourney preferences put
 * the next tourney ten minutes away for a user with 3 wins and 10 games played, and the analytics
 * hits are cleared. alarm finds a scheduled alarm by the receiver class its PendingIntent targets,
 * fire triggers it and drains the main looper, and hit searches the recorded analytics hits by
 * category, action and an optional label.
 */
package com.solvavex.solitaire.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.analytics.Tracker;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.service.GPService;
import com.solvavex.solitaire.ui.MainActivity;
import com.solvavex.solitaire.ui.RunningApp;

import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.IsoFields;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import standin.StandInServer;

/** The alarms the app sets as the user comes and goes, and what each receiver does when its alarm fires. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private static final long MINUTE = TimeUnit.MINUTES.toMillis(1);
    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    private final Context context = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void aUserPastTheFirstTourneysWaitsForTheNextOne() {
        // Cleared so that any hit found was sent during this test.
        Tracker.clearAllSentHits();
        context.getSharedPreferences("tourney", 0).edit().putLong("next_tourney", System.currentTimeMillis() + 10 * MINUTE)
                .putInt("tourney_wins", 3).putInt("games_played", 10).putInt("games_played_ftue", 3).commit();
    }

    @Test
    public void theAppSetsItsAlarmsAsTheUserComesAndLeaves() {
        // The reset is stored two days ahead; the week-reset alarm is expected one day before it,
        // within 1000 ms. With now T, the reset is T+2d and the alarm T+1d.
        long reset = System.currentTimeMillis() + 2 * DAY;
        context.getSharedPreferences(WeekResetReceiver.PREF_FILE, 0).edit().putLong(WeekResetReceiver.PREF_RESET_TIME, reset).commit();
        RunningApp app = RunningApp.returning();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm(FreeMagicReceiver.class).getIntervalMs());
        assertEquals(reset - DAY, alarm(WeekResetReceiver.class).getTriggerAtMs(), 1000);
        // While the app is in the foreground, no tourney-ready alarm is set.
        assertNull(alarm(TourneyReadyReceiver.class));

        // Leaving the app sets the tourney-ready alarm at the stored next_tourney time, and sets
        // daily repeating seven-days and inactivity alarms.
        leave(app);
        long nextTourney = context.getSharedPreferences("tourney", 0).getLong("next_tourney", 0);
        assertEquals(nextTourney, alarm(TourneyReadyReceiver.class).getTriggerAtMs(), 1000);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm(SevenDaysReceiver.class).getIntervalMs());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm(InactivityReceiver.class).getIntervalMs());
    }

    @Test
    public void aRestartedPhoneSetsTheAlarmsAgain() {
        context.getSharedPreferences(WeekResetReceiver.PREF_FILE, 0).edit()
                .putLong(WeekResetReceiver.PREF_RESET_TIME, System.currentTimeMillis() + 2 * DAY).commit();
        // The boot broadcast is only delivered once the main looper is idled.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // Each of the four receivers must have an alarm again; a failure names the missing one.
        for (Class<?> receiver : new Class<?>[] {FreeMagicReceiver.class, SevenDaysReceiver.class, InactivityReceiver.class, WeekResetReceiver.class}) {
            assertNotNull(receiver.getSimpleName(), alarm(receiver));
        }
    }

    @Test
    public void theTourneyReadyNotificationOpensTheGame() throws Exception {
        RunningApp app = RunningApp.returning();
        leave(app);
        fire(TourneyReadyReceiver.class);

        Notification shown = shadowOf(notifications).getNotification(BaseBroadcastReceiver.NotificationId.tourneyReady.get());
        assertEquals(context.getString(R.string.notification_tourney_ready), shown.extras.getString(Notification.EXTRA_TEXT));
        // Sending the content intent stands for a tap; the started intent is then given to the
        // running activity through onNewIntent, which must log the notification click.
        shown.contentIntent.send();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        new Instrumentation().callActivityOnNewIntent(app.activity, tap);
        // On failure the message lists every recorded hit.
        assertTrue(hits().toString(), hit("notification", "click", "tourney_ready"));
    }

    @Test
    public void aWeekWithoutPlayingBringsOneNotification() {
        RunningApp app = RunningApp.returning();
        leave(app);
        // A last exit eight days ago is past the seven-day mark.
        context.getSharedPreferences("stats", 0).edit().putLong("last_exit_ts", System.currentTimeMillis() - 8 * DAY).commit();
        fire(SevenDaysReceiver.class);

        Notification shown = shadowOf(notifications).getNotification(BaseBroadcastReceiver.NotificationId.sevenDays.get());
        assertEquals(context.getString(R.string.notification_seven_days), shown.extras.getString(Notification.EXTRA_TEXT));
        // After firing, the seven-days alarm is no longer scheduled, so the notice comes only
        // once.
        assertNull(alarm(SevenDaysReceiver.class));
    }

    @Test
    public void theInactivityCheckCountsTheDaysAway() {
        RunningApp app = RunningApp.returning();
        leave(app);
        // Three days and a minute away gives the label days_3, and tourney_wins_3 matches the 3
        // wins set up before the test.
        context.getSharedPreferences("stats", 0).edit().putLong("last_exit_ts", System.currentTimeMillis() - 3 * DAY - MINUTE).commit();
        fire(InactivityReceiver.class);

        assertTrue(hits().toString(), hit("inactive_user", "days_3", "tourney_wins_3"));
        assertNull(alarm(InactivityReceiver.class));
    }

    @Test
    public void aMegaSaleOneTourneyAwayIsAnnouncedWhileTheAppIsAway() {
        Config.set(FeatureDef.FT_NOTIFICATION_SALE.get(), true);
        try {
            // One tourney tick left before the sale.
            context.getSharedPreferences("magic_prefs", 0).edit().putInt("sale_ticks_tourney", 1).commit();
            RunningApp app = RunningApp.returning();
            leave(app);
            // On leaving, the sale alarm is set about one day ahead, within a minute.
            assertEquals(System.currentTimeMillis() + DAY, alarm(MegaSaleReceiver.class).getTriggerAtMs(), MINUTE);
            fire(MegaSaleReceiver.class);

            Notification shown = shadowOf(notifications).getNotification(BaseBroadcastReceiver.NotificationId.sale.get());
            assertEquals(context.getString(R.string.notification_sale_mega_start), shown.extras.getString(Notification.EXTRA_TEXT));
        } finally {
            Config.set(FeatureDef.FT_NOTIFICATION_SALE.get(), false);
        }
    }

    @Test
    public void theWeekResetAlarmStartsTheLeaderboardCheck() throws Exception {
        StandInServer server = StandInServer.start();
        server.clear();
        // A reset time a minute in the past with stored week 1 makes the receiver treat the week
        // as over.
        context.getSharedPreferences(WeekResetReceiver.PREF_FILE, 0).edit()
                .putLong(WeekResetReceiver.PREF_RESET_TIME, System.currentTimeMillis() - MINUTE)
                .putLong(WeekResetReceiver.PREF_WEEK_NUMBER, 1).commit();
        context.sendBroadcast(new Intent(context, WeekResetReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();

        // The receiver starts GPService; the test then creates that service itself with the same
        // intent and runs one start command.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GPService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(GPService.class, started).create().startCommand(0, 1);
        // The expected value is the ISO week of the year, in UTC.
        long week = ZonedDateTime.now(ZoneOffset.UTC).get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
        // Real sleeps of 50 ms, up to 100 of them, give time to work that idling the looper alone
        // does not run, and each sleep is followed by idling the looper.
        for (int i = 0; i < 100 && WeekResetReceiver.getWeekNumber(context) != week; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(week, WeekResetReceiver.getWeekNumber(context));
        // The first leaderboard request must ask for the old rank.
        assertEquals("true", server.requests("api.gamestudio.example", "/mobs/v1/MobileLeaderboard").get(0).param("old_rank"));
    }

    @Test
    public void aDateChangeIsLogged() {
        context.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // A null label matches a hit with any label.
        assertTrue(hits().toString(), hit("default_category", "EV_DATE_CHANGE", null));
    }

    @Test
    public void theInstallReferrerIsKeptHandedOnAndCounted() throws Exception {
        StandInServer server = StandInServer.start();
        server.clear();
        // The referrer extra is a URL-encoded query string; the receiver keeps utm_source in its
        // own preferences file and hands click_id to a second file.
        Intent referral = new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source%3Dpromo%26click_id%3D42%26s_app%3Dcards%26t_app%3Dmobs");
        context.sendBroadcast(referral);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("promo", context.getSharedPreferences(InstallReferralReceiver.FILE_NAME, 0).getString("utm_source", null));
        assertEquals("42", context.getSharedPreferences("grow_mobile_install_receiver", 0).getString("click_id", null));

        List<StandInServer.Request> batches = server.requests("logs.gamestudio.example", "/tracking-mobs-android.json");
        // Polls with real 100 ms sleeps, up to 5 s, for the tracking batch to reach the logs host.
        for (int i = 0; i < 50 && batches.isEmpty(); i++) {
            Thread.sleep(100);
            batches = server.requests("logs.gamestudio.example", "/tracking-mobs-android.json");
        }
        // The batch is Base64-encoded in the data parameter and is decoded as UTF-8 before
        // searching it for the install event.
        String batch = new String(Base64.getDecoder().decode(batches.get(0).param("data")), StandardCharsets.UTF_8);
        assertTrue(batch, batch.contains("\"e\":\"xpromo_install||||cards|mobs|\""));
    }

    private static void leave(RunningApp app) {
        // Pause then stop, as when the user leaves; idling afterwards runs the work queued by
        // onStop.
        new Instrumentation().callActivityOnPause(app.activity);
        new Instrumentation().callActivityOnStop(app.activity);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ScheduledAlarm alarm(Class<?> receiver) {
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // Alarms whose saved intent has no component are skipped; the first match is returned,
            // or null when none targets the receiver.
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(receiver.getName())) {
                return alarm;
            }
        }
        return null;
    }

    private void fire(Class<?> receiver) {
        ScheduledAlarm alarm = alarm(receiver);
        assertNotNull(receiver.getSimpleName(), alarm);
        // Idling after firing lets the receiver's work finish before the test checks it.
        shadowOf(alarms).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<Map<String, String>> hits() {
        return Tracker.getAllSentHits();
    }

    private static boolean hit(String category, String action, String label) {
        for (Map<String, String> hit : hits()) {
            // &ec, &ea and &el are the Google Analytics keys for category, action and label.
            if (category.equals(hit.get("&ec")) && action.equals(hit.get("&ea")) && (label == null || label.equals(hit.get("&el")))) {
                return true;
            }
        }
        return false;
    }
}
