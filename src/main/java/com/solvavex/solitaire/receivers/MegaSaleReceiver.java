/*
 * Notifies users while the app is in the background when MagicHelper reports the mega sale is at
 * most MIN_TOURNEYS_LEFT away. A one-shot alarm armed by setupAlarm drives the check, and the
 * alarm is armed again on boot. Both the alarm and the notification are gated by the
 * FT_NOTIFICATION_SALE feature.
 */
package com.solvavex.solitaire.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.solvavex.android.util.Utils;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.magic.MagicHelper;
import com.solvavex.solitaire.ui.RequestCode;
import com.solvavex.solitaire.ui.SolitaireApplication;

import java.util.concurrent.TimeUnit;

import net.zenvevik.android.utils.Logger;

public class MegaSaleReceiver extends SaleReceiver {
    /**
     * Threshold passed to lessThanOrEqualUntilMegaSale on both the alarm and the notification
     * path.
     */
    public static final int MIN_TOURNEYS_LEFT = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The parent receiver handles the broadcast first, and this class then applies its own
        // checks.
        super.onReceive(context, intent);
        Logger.d( " intent " + intent.getAction());

        if (intent.getAction() != null && intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            setupAlarm(context);

        } else if (!isEnabled()){
            Logger.d("disabled, returning");
        } else {

            boolean isForeground = ((SolitaireApplication)context.getApplicationContext()).isForeground();
            // notify only while the app is in the background
            if (!isForeground && MagicHelper.lessThanOrEqualUntilMegaSale(context, MIN_TOURNEYS_LEFT)) {
                doNotify(context, NotificationId.sale.get(), R.string.notification_sale_mega_start, EventDefinitions.LabelNotification.saleMegaPending, RequestCode.saleMegaPending);
            }
        }
    }

    public static void setupAlarm(Context context) {
        Intent intentAlarm = new Intent(context, MegaSaleReceiver.class);
        PendingIntent pendingAlarmIntent = PendingIntent.getBroadcast(context, RequestCode.saleMegaPending.get(), intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The existing alarm is cancelled before the feature check, so calling this while the
        // feature is off clears any pending alarm.
        alarmManager.cancel(pendingAlarmIntent);

        if (!isEnabled()){
            Logger.d("disabled, returning");
        }else if (MagicHelper.lessThanOrEqualUntilMegaSale(context, MIN_TOURNEYS_LEFT)) {
            // The check point is 24 hours from now, and it is passed to getNotificationMillis,
            // whose result is the firing time.
            long nextCheck = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(24);
            long notify = getNotificationMillis(nextCheck);

            Logger.d("setting alarm " + RequestCode.saleMegaPending + " at " + Utils.formatRemainingTime(context, TimeUnit.MILLISECONDS.toSeconds(notify - System.currentTimeMillis())));

            // set fires only once and does not repeat; another alarm exists only after setupAlarm
            // runs again.
            alarmManager.set(AlarmManager.RTC_WAKEUP, notify, pendingAlarmIntent);
        }
    }

    /**
     * Read without a context, unlike the feature check in InactivityReceiver.
     */
    public static boolean isEnabled() {
        return Config.enabled(FeatureDef.FT_NOTIFICATION_SALE);
    }
}
