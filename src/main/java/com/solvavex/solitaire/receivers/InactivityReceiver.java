/*
 * Runs a daily alarm that reports to analytics how many days the user has been away. When the
 * inactive-user feature is on, it notifies users who have not played within a configured number of
 * days but won enough tourneys this week. Both thresholds are read from the engagementInactiveUser
 * dimension. The alarm is cancelled once the notification is posted or when the feature is off;
 * otherwise it keeps firing daily until the conditions hold.
 */
package com.solvavex.solitaire.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.build.custom.dimension.DimensionDef;
import com.solvavex.build.custom.dimension.DimensionId;
import com.solvavex.build.custom.dimension.IntegerDimension;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.helpers.StatsHelper;
import com.solvavex.solitaire.tourney.TourneyHelper;
import com.solvavex.solitaire.ui.RequestCode;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import net.zenvevik.android.utils.Logger;

public class InactivityReceiver extends BaseBroadcastReceiver {

    /**
     * Configured thresholds: the days without play and the tourney wins this week that are needed
     * before notifying.
     */
    public static final IntegerDimension MIN_DAYS_INACTIVITY       = new IntegerDimension(DimensionId.engagementInactiveUser, DimensionDef.IntegerKey.minDaysInactive);
    public static final IntegerDimension MIN_TOURNEYS_WON_INACTIVITY = new IntegerDimension(DimensionId.engagementInactiveUser, DimensionDef.IntegerKey.minTourneysWon);

    @Override
    public void onReceive(Context context, Intent intent) {

        Logger.d( " intent action" + intent.getAction());
        if (intent.getAction() != null && intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            setupAlarm(context);
        } else {

            TourneyHelper tourneyHelper = new TourneyHelper(context);

            // A value of 0 or less counts as no recorded play and skips the analytics report.
            long timeLastOnline      = StatsHelper.getLastPlayTs(context);
            int totalTourneyWinsWeek = tourneyHelper.getTotalTourneyWinsWeek(tourneyHelper.getTotalTourneyWinsWeekData());

            // send as GA dimension
            if (timeLastOnline > 0) {
                // toDays truncates, so 36 hours away gives 1, and anything under 24 hours gives 0,
                // which is not reported.
                int daysSinceLastOnline = (int) TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - timeLastOnline);
                if (daysSinceLastOnline > 0) {
                    GoogleAnalyticsHandler.trackInactiveUser(daysSinceLastOnline, tourneyHelper.getTotalTourneyWins());
                }
            }

            // When the feature is off nothing is posted, and control falls through to cancel the
            // alarm.
            if (!Config.enabled(FeatureDef.FT_NOTIFICATION_INACTIVE_USER, context)) {

            } else if (StatsHelper.hasPlayedIn(context, TimeUnit.DAYS.toMillis(MIN_DAYS_INACTIVITY.get()))) {
                Logger.d("not enough inactivity days for notification, need " + MIN_DAYS_INACTIVITY.get());
                return;
            } else if (totalTourneyWinsWeek < MIN_TOURNEYS_WON_INACTIVITY.get()) {
                Logger.d(" not enough wins for notification " + totalTourneyWinsWeek);
                return;
            } else {
                doNotify(context, NotificationId.inactiveUser.get(), R.string.notification_inactive_user, EventDefinitions.LabelNotification.inactive_user, RequestCode.inactiveUser);
            }

            // clean up alarm
            cancelAlarm(context);
        }
    }

    /**
     * Must build the PendingIntent exactly as setupAlarm does, with the same class and request
     * code, for the cancel to match.
     */
    public static void cancelAlarm(Context context) {
        Intent intentAlarm = new Intent(context, InactivityReceiver.class);
        PendingIntent pendingAlarmIntent = PendingIntent.getBroadcast(context, RequestCode.inactiveUser.get(), intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingAlarmIntent);
    }

    public static void setupAlarm(Context context) {

        Intent intentAlarm = new Intent(context, InactivityReceiver.class);
        PendingIntent pendingAlarmIntent = PendingIntent.getBroadcast(context, RequestCode.inactiveUser.get(), intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);

        // Same scheduling as the free-magic alarm: a random local time from 10:00 to 19:59 today,
        // moved to tomorrow if already past, then repeating daily.
        Calendar time = getRandomDateBetweenHours(LOCAL_NOTIFICATION_HOUR_START, LOCAL_NOTIFICATION_HOUR_END);
        Logger.d("setupAlarm: " + time.toString());

        if (System.currentTimeMillis() > time.getTimeInMillis()) {
            time.add(Calendar.DAY_OF_MONTH, 1);
        }


        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancels any earlier alarm, so repeated setup calls leave a single daily alarm.
        alarmManager.cancel(pendingAlarmIntent);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingAlarmIntent);
    }

}
