/*
 * Drives leaderboard week-reset reminders from a reset time stored as absolute epoch ms in the
 * WeekReset preferences. setupAlarm aims a single alarm at one day before the reset, three hours
 * before it, or the reset itself, depending on how much time remains. Each fire sorts the
 * remaining time into a window: between three hours and a day it notifies and re-aims at three
 * hours before; under three hours it notifies and re-aims past the reset plus a random delay;
 * otherwise it starts GPService. Boot broadcasts just rebuild the alarm from the stored time.
 */
package com.solvavex.solitaire.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.solvavex.android.util.Utils;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.service.GPService;
import com.solvavex.solitaire.ui.RequestCode;
import com.solvavex.solitaire.ui.SolitaireApplication;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import net.zenvevik.android.utils.Logger;

public class WeekResetReceiver extends BaseBroadcastReceiver {

    public static final String PREF_FILE = "WeekReset";
    public static final String PREF_WEEK_NUMBER = "week_number";
    public static final String PREF_RESET_TIME = "reset_time";
    public final static int NOTIFICATION_HOURS = 3;

    /**
     * 3 h is 10,800,000 ms and 1 day is 86,400,000 ms; these bound the notification windows.
     */
    public static final long DELAY_MS_HOURS = TimeUnit.HOURS.toMillis(NOTIFICATION_HOURS);
    public static final long DELAY_MS_DAY = TimeUnit.DAYS.toMillis(1);

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            setupAlarm(context);
        } else {

            // Negative once the reset has passed, and far negative when no reset time is stored
            // (default 0); either case sends control to the fetch branch.
            final long remaining = getRemainingMs(context);
            Logger.d("remaining "
                    + Utils.formatRemainingTime(context, remaining / 1000));

            // Truncated; for example, 2 h 30 min gives 2.
            final long hoursLeft = TimeUnit.MILLISECONDS.toHours(remaining);


            // When disabled, nothing is rescheduled, so the alarm chain stops here.
            if (!Config.enabled(FeatureDef.FT_LEADERBOARD_WEEK_RESET, context)) {
                //feature is disabled
                Logger.d("feature disabled, returning");
            } else if (isRemainingDay(remaining)) {
                //do notify
                if(Config.enabled(FeatureDef.FT_LEADERBOARD_WEEK_PRE_RESET_NOTIFICATIONS)) {
                    // The pre-reset flag gates only the message; the alarm below is rescheduled
                    // either way.
                    doNotify(context, context.getString(R.string.leaderboard_notification_remaining_day),
                            EventDefinitions.LabelNotification.leaderboard_reset_1_day);
                }
                //reschedule alarm to fire 3h before reset
                scheduleAlarm(context, (System.currentTimeMillis() + remaining) - DELAY_MS_HOURS);
            } else if (isRemainingHours(remaining, NOTIFICATION_HOURS)) {

                //do notify
                if(Config.enabled(FeatureDef.FT_LEADERBOARD_WEEK_PRE_RESET_NOTIFICATIONS)) {
                    // The shown hours are hoursLeft + 1, so 2 h 30 min left shows 3. Under one
                    // hour (hoursLeft 0), the single-hour text and the 1-hour label are used.
                    doNotify(context, (hoursLeft < 1)
                                    ? context.getString(R.string.leaderboard_notification_remaining_hour)
                                    : context.getString(R.string.leaderboard_notification_remaining_hours, hoursLeft + 1),
                            (hoursLeft < 1)
                                    ? EventDefinitions.LabelNotification.leaderboard_reset_1_hours
                                    : EventDefinitions.LabelNotification.leaderboard_reset_3_hours);
                }

                //set alarm after reset plus a random delay
                long delayMs = System.currentTimeMillis() + remaining +
                        getRandomDelayWithinLocalInterval(System.currentTimeMillis() + remaining);

                // Unless a new reset time is stored by then, this fire finds remaining negative
                // and takes the fetch branch.
                scheduleAlarm(context, delayMs);

            } else {
                //do fetch
                context.startService(GPService.getIntent(context, 2));
            }
        }
    }

    /**
     * Bounds are open: exactly one day or exactly three hours remaining matches neither this nor
     * isRemainingHours, so such a fire falls through to the fetch.
     */
    private boolean isRemainingDay(long remaining) {
        return remaining > 0
                && remaining < DELAY_MS_DAY
                && remaining > DELAY_MS_HOURS;
    }

    /**
     * True for any time strictly between 0 and three hours.
     */
    private boolean isRemainingHours(long remaining, int hours) {
        return remaining > 0
                && remaining < DELAY_MS_HOURS;
    }

    /**
     * Static overload taking ready-made text. It does nothing when
     * FT_LEADERBOARD_WEEK_RESET_NOTIFICATION is off or the app is in the foreground; otherwise it
     * passes the text to the base doNotify with the week-reset id and request code.
     */
    public static void doNotify(Context context, String message, EventDefinitions.LabelNotification label) {
        if (Config.enabled(FeatureDef.FT_LEADERBOARD_WEEK_RESET_NOTIFICATION)) {
            final boolean isForegroundActivity = ((SolitaireApplication) context.getApplicationContext()).isForeground();
            if (isForegroundActivity) {
                Logger.d(" app is in foreground , returning");
            } else {
                doNotify(context, BaseBroadcastReceiver.NotificationId.leaderboardWeekReset.get(),
                        message, label, RequestCode.leaderboardReset);
            }
        }
    }

    /**
     * For example, 2 days left sets the alarm 1 day before reset, 5 hours left sets it 3 hours
     * before, and 2 hours left sets it at the reset. Negative remaining sets nothing and leaves
     * any earlier alarm in place.
     */
    public static void setupAlarm(Context context, long remaining) {
        if (remaining < 0) {
            //wait for next fetch
            Logger.d("resetDate is behind " + remaining);
            return;
        }

        Logger.d("remaining "
                + Utils.formatRemainingTime(context, remaining / 1000));

        if (remaining > DELAY_MS_DAY) {
            //if more then 1 day remaining, schedule alarm to triger in 1 day before reset
            scheduleAlarm(context, (System.currentTimeMillis() + remaining) - DELAY_MS_DAY);
        } else if (remaining > DELAY_MS_HOURS) {
            //schedule alarm to triger 3 hours before reset
            scheduleAlarm(context, (System.currentTimeMillis() + remaining) - DELAY_MS_HOURS);
        } else {
            //schedule alarm
            scheduleAlarm(context, System.currentTimeMillis() + remaining);
        }
    }

    public static void setupAlarm(final Context context) {
        final long remaining = getRemainingMs(context);
        setupAlarm(context, remaining);
    }

    public static void setWeekNumber(Context context, long weekNumber) {
        SharedPreferences sp = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        sp.edit().putLong(PREF_WEEK_NUMBER, weekNumber).apply();
    }

    /**
     * @return stored week number, or -1 if it's unknown
     */
    public static long getWeekNumber(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return sp.getLong(PREF_WEEK_NUMBER, -1);
    }

    /**
     * @return time of next reset, or 0 if it's unknown
     */
    public static long getResetTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return sp.getLong(PREF_RESET_TIME, 0);
    }

    /**
     * @param remainingSeconds time in seconds to next week reset
     */
    public static void setResetTime(Context context, long remainingSeconds) {

        // Converts relative seconds into an absolute epoch ms time: 3600 s stored now gives now +
        // 3,600,000, and later reads subtract the then-current time. Only stores; no alarm is
        // rescheduled here.
        Logger.d("remaining " + Utils.formatRemainingTime(context, remainingSeconds));

        SharedPreferences sp = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);

        //calculate time when timer should fire, same format as  System.currentTimeInMillis();
        final long resetTime = remainingSeconds * 1000 + System.currentTimeMillis();

        sp.edit().putLong(PREF_RESET_TIME, resetTime).apply();
    }

    /**
     * Negative once the reset time has passed; with nothing stored, it equals minus the current
     * time.
     */
    public static long getRemainingMs(final Context c) {
        return getResetTime(c) - System.currentTimeMillis();
    }

    /**
     * Request code 0 with an action-less intent gives one shared PendingIntent, so each call
     * replaces the previous alarm. When the leaderboard feature is off, nothing is scheduled or
     * cancelled.
     */
    public static void scheduleAlarm(Context context, long timeMs) {

        if (!Config.enabled(FeatureDef.FT_LEADERBOARD_WEEK_RESET, context)) {
            //feature is disabled
            Logger.d("feature disabled");
            return;
        }

        //schedule alarm notification
        Intent alarmIntent = new Intent(context, WeekResetReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The Calendar only feeds the log line; the alarm uses timeMs directly.
        Calendar nextDate = Calendar.getInstance();
        nextDate.setTimeInMillis(timeMs);
        Logger.d("setupAlarm: " + nextDate.toString());

        Logger.d("alarm in " + Utils.formatRemainingTime(context,
                (timeMs - System.currentTimeMillis()) / 1000));

        final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
        am.set(AlarmManager.RTC_WAKEUP, timeMs, pendingIntent);
    }
}
