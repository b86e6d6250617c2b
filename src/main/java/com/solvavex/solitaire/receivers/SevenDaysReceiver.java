/*
 * Nudges lapsed players through a daily repeating alarm set at a time from
 * getRandomDateBetweenHours(10, 20). Each fire runs onReceive, which notifies when no game was
 * played in the last seven days and the feature is on. Once that check finds no play, the
 * repeating alarm is cancelled, whether or not a notification went out, so daily checks stop until
 * setupAlarm runs again, as it does on boot.
 */
package com.solvavex.solitaire.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.helpers.StatsHelper;
import com.solvavex.solitaire.ui.RequestCode;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import net.zenvevik.android.utils.Logger;

/**
 * Notifies the user after seven days without playing; the daily alarm is restored on boot.
 */
public class SevenDaysReceiver extends BaseBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Logger.d(" intent " + intent.getAction());

        // Any broadcast other than boot, including the alarm itself, runs the seven-day check.
        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            setupAlarm(context);
        } else {
            if (!StatsHelper.hasPlayedIn(context, TimeUnit.DAYS.toMillis(7))) {
                if (Config.enabled(FeatureDef.FT_NOTIFICATION_SEVEN_DAYS, context)) {
                    doNotify(context, BaseBroadcastReceiver.NotificationId.sevenDays.get(),
                            R.string.notification_seven_days,
                            EventDefinitions.LabelNotification.seven_days, RequestCode.sevenDays);
                }
                cancelAlarm(context);
            }
        }
    }

    public static void cancelAlarm(Context context) {
        Intent intent = new Intent(context, SevenDaysReceiver.class);
        // Same component, no action and same request code as setupAlarm, so this PendingIntent
        // matches the scheduled one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                RequestCode.sevenDays.get(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
    }

    public static void setupAlarm(Context context) {

        Intent intent = new Intent(context, SevenDaysReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                RequestCode.sevenDays.get(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        final int startHour = 10;
        final int endHour = 20;

        Calendar nextDate = getRandomDateBetweenHours(startHour, endHour);
        Logger.d("setupAlarm: " + nextDate.toString());

        //start checking from next day
        if (System.currentTimeMillis() > nextDate.getTimeInMillis()) {
            // If today's chosen time has already passed, move it one day ahead so the first fire
            // is tomorrow rather than immediate.
            nextDate.add(Calendar.DATE, 1);
        }

        final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling first keeps only one repeating alarm registered.
        am.cancel(pendingIntent);
        am.setRepeating(AlarmManager.RTC_WAKEUP, nextDate.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }
}
