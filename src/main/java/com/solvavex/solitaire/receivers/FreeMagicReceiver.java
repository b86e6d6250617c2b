/*
 * Schedules a daily repeating alarm at a random daytime local hour. When the alarm fires, it posts
 * the free-magic claim notification if MagicHelper reports free magic is available. A
 * BOOT_COMPLETED broadcast schedules the alarm again, since alarms set with AlarmManager do not
 * survive a reboot.
 */
package com.solvavex.solitaire.receivers;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.magic.MagicHelper;
import com.solvavex.solitaire.ui.MainActivity;
import com.solvavex.solitaire.ui.RequestCode;

import java.util.Calendar;

import net.zenvevik.android.utils.Logger;

public class FreeMagicReceiver extends BaseBroadcastReceiver implements EventDefinitions {

    /**
     * Fixed ID 10001, so each new notification replaces the previous one.
     */
    public static final int NOTIFICATION_ID = NotificationId.freeMagic.get();


    public static void setupAlarm(Context context) {
        Intent intentAlarm = new Intent(context, FreeMagicReceiver.class);
        // Building the intent with the same class and request code yields the same PendingIntent,
        // which lets the cancel below remove an earlier alarm before the new one is set.
        PendingIntent pendingAlarmIntent = PendingIntent.getBroadcast(context, RequestCode.freeMagic.get(), intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar time = getRandomDateBetweenHours(LOCAL_NOTIFICATION_HOUR_START, LOCAL_NOTIFICATION_HOUR_END);

        // A time that has already passed today moves to tomorrow, so the first firing is not
        // immediate.
        if (System.currentTimeMillis() > time.getTimeInMillis()) {
            time.add(Calendar.DAY_OF_MONTH, 1);
        }

        Logger.d("setupAlarm: " + time.toString());
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingAlarmIntent);
        // RTC_WAKEUP wakes the device at that wall-clock time, and the alarm then repeats every
        // day.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingAlarmIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A boot broadcast only reschedules and never shows a notification.
        if (intent.getAction() != null && intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            setupAlarm(context);
        } else if (MagicHelper.isFreeMagicAvailable(context)) {

            Intent resultIntent = new Intent(context, MainActivity.class);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            resultIntent.putExtra(EXTRA_NOTIFICATION_TYPE, LabelNotification.claim_daily.name());
            // Uses the freeMagic request code, the same one doNotify below uses for its
            // PendingIntent.
            PendingIntent pIntent = PendingIntent.getActivity(context, RequestCode.freeMagic.get(), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // build notification
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setContentIntent(pIntent)
                    .setSmallIcon(R.drawable.app_icon)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(context.getString(R.string.notification_free_magic))
                    .setAutoCancel(true);
            builder.setDefaults(Notification.DEFAULT_SOUND);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = builder.build();

            notificationManager.notify(NOTIFICATION_ID, notification);

            // Posts under the same ID through the shared helper, which also logs the display event
            // to both analytics services.
            doNotify(context, NOTIFICATION_ID, R.string.notification_free_magic, LabelNotification.claim_daily, RequestCode.freeMagic);
        }
    }
}
