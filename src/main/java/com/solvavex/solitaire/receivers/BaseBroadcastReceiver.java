/*
 * Shared base for the app's alarm-driven receivers. Static helpers pick a random local time within
 * the daytime window, post a notification that opens MainActivity and log that it was shown, and
 * cancel the fixed set of notification IDs. Subclasses override onReceive. They usually schedule
 * an alarm from getRandomDateBetweenHours and call doNotify when it fires. IDs come from the
 * NotificationId enum, and the label's name reaches MainActivity in the EXTRA_NOTIFICATION_TYPE
 * extra.
 */
package com.solvavex.solitaire.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.ui.MainActivity;
import com.solvavex.solitaire.ui.RequestCode;

import java.util.Calendar;
import java.util.Random;

import net.zenvevik.android.utils.Logger;

public class BaseBroadcastReceiver extends BroadcastReceiver {

    /**
     * Intent extra key under which doNotify stores the label's enum name, so MainActivity can tell
     * which notification opened it.
     */
    public static final String EXTRA_NOTIFICATION_TYPE = "notification";
    /**
     * Offset added to each NotificationId ordinal, giving IDs from 10000 for invalid up to 10009
     * for sale.
     */
    public static final int BASE_NOTIFICATION_ID       = 10000;
    /**
     * Daytime window in local hours; the random helpers draw an hour from 10 to 19, never 20
     * itself.
     */
    public static final int NOTIFICATION_START_HOUR    = 10;
    public static final int NOTIFICATION_END_HOUR      = 20;
    /**
     * Aliases of the window bounds, used by subclasses when they schedule alarms.
     */
    public static final int LOCAL_NOTIFICATION_HOUR_START = NOTIFICATION_START_HOUR;
    public static final int LOCAL_NOTIFICATION_HOUR_END = NOTIFICATION_END_HOUR;

    /**
     * Does nothing here; subclasses supply the behaviour.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }


    /**
     *     returns delay in ms from utc to a random time of day
     *     within [NOTIFICATION_START_HOUR, NOTIFICATION_END_HOUR], moved to the next day if already passed
     */
    public long getRandomDelayWithinLocalInterval(long utc) {
        // Calendar.getInstance uses the device's default time zone, so the hours set below are
        // local hours even though utc is an epoch value.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(utc);

        // nextInt(10) gives 0..9, so the hour is 10..19, and the clamp on the next line cannot
        // change it.
        int notificationHour = (new Random().nextInt(NOTIFICATION_END_HOUR - NOTIFICATION_START_HOUR)) + NOTIFICATION_START_HOUR;
        notificationHour = Math.min(NOTIFICATION_END_HOUR, Math.max(notificationHour, NOTIFICATION_START_HOUR));

        int notificationMinute = (new Random().nextInt(60));
        notificationMinute = Math.min(59, Math.max(0, notificationMinute));

        int notificationSecond = (new Random().nextInt(60));
        notificationSecond = Math.min(59, Math.max(0, notificationSecond));


        // Only hour, minute and second are replaced; the date and the millisecond field stay those
        // of utc.
        calendar.set(Calendar.HOUR_OF_DAY, notificationHour);
        calendar.set(Calendar.MINUTE, notificationMinute);
        calendar.set(Calendar.SECOND, notificationSecond);

        long result = calendar.getTimeInMillis() - utc ;
        // Example: with utc at 15:30 local and a drawn time of 12:05:10, the delay is negative, so
        // the same time tomorrow is used, about 20.6 hours ahead.
        if (result < 0) {
            Logger.d("next day");

            calendar.add(Calendar.DAY_OF_MONTH, 1);
            result =  calendar.getTimeInMillis() - utc ;
        }

        Logger.d("delay " + result);
        return result;
    }

    /**
     * Returns a Calendar for today's date at a random local time in the window; that time may
     * already be past, so callers move it a day ahead when needed.
     */
    public static Calendar getRandomDateBetweenHours(int hourStart, int hourEnd) {

        // A reversed range collapses to hourStart.
        if (hourEnd < hourStart) {
            hourEnd = hourStart;
        }

        Calendar calendar = Calendar.getInstance();

        // With 10 and 20 the hour is 10..19. With equal bounds nextInt is skipped, since
        // nextInt(0) would throw, and the hour is hourStart.
        int notificationHour = hourStart + (hourEnd > hourStart ? new Random().nextInt(hourEnd - hourStart) : 0);
        notificationHour = Math.min(hourEnd, Math.max(notificationHour, hourStart));

        int notificationMinute = (new Random().nextInt(60));
        notificationMinute = Math.min(59, Math.max(0, notificationMinute));

        int notificationSecond = (new Random().nextInt(60));
        notificationSecond = Math.min(59, Math.max(0, notificationSecond));


        calendar.set(Calendar.HOUR_OF_DAY, notificationHour);
        calendar.set(Calendar.MINUTE, notificationMinute);
        calendar.set(Calendar.SECOND, notificationSecond);

        return calendar;
    }

    /**
     * The overloads differ only in how the message is given. The two short ones use the app icon
     * and the app name as title, and every overload ends in the String version below.
     */
    public static void doNotify(Context context, int notificationId, int messageId, EventDefinitions.LabelNotification label, RequestCode requestCode) {
        doNotify(context, notificationId, R.drawable.app_icon, R.string.app_name, context.getString(messageId), label, requestCode);
    }

    public static void doNotify(Context context, int notificationId, String message, EventDefinitions.LabelNotification label, RequestCode requestCode) {
        doNotify(context, notificationId, R.drawable.app_icon, R.string.app_name, message, label, requestCode);
    }

    public static void doNotify(Context context, int notificationId, int iconId, int titleId, int messageId, EventDefinitions.LabelNotification label, RequestCode requestCode) {
        doNotify(context, notificationId, iconId, titleId, context.getString(messageId), label, requestCode);
    }


    public static void doNotify(Context context, int notificationId, int iconId, int titleId, String message, EventDefinitions.LabelNotification label, RequestCode requestCode) {
        // prepare intent which is triggered if the
        // notification is selected
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP together with SINGLE_TOP brings an existing MainActivity forward and delivers
        // the intent to it, instead of stacking a new instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_NOTIFICATION_TYPE, label.name());
        // The request code keeps each notification's PendingIntent distinct. FLAG_UPDATE_CURRENT
        // replaces the extras of an earlier one with the same code, so the latest label is
        // delivered.
        PendingIntent pIntent = PendingIntent.getActivity(context, requestCode.get(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // build notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentIntent(pIntent)
                .setSmallIcon(iconId)
                .setContentTitle(context.getString(titleId))
                .setContentText(message)
                .setAutoCancel(true);
        // Only the default sound is used; there is no default vibration or lights.
        builder.setDefaults(Notification.DEFAULT_SOUND);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.build();
        // Posting with an ID already on screen replaces that notification rather than adding a
        // second one.
        notificationManager.notify(notificationId, notification);

        // The display is logged to both analytics paths after posting, on every call.
        AnalyticsHelper.logEvent("EV_NOTIFICATION_DISPLAY", AnalyticsHelper.getNotificationParam(label.name()));
        GoogleAnalyticsHandler.trackNotification(EventDefinitions.ActionNotification.display, label);
    }

    /**
     * Cancels every ID the enum defines; a failure is reported to crash logging rather than
     * thrown.
     */
    public static void cancelAllNotifications(Context context) {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            for (NotificationId nId : NotificationId.values()) {
                notificationManager.cancel(nId.get());
            }
        } catch (Exception e) {
            AnalyticsHelper.logCrashlyticsException(e);
        }

    }

    /**
     * Both bounds are exclusive: an hour of 10 or 20 returns false, so only hours 11 through 19
     * count.
     */
    public static boolean isWithinBusinessHours(long utc) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(utc);
        return (calendar.get(Calendar.HOUR_OF_DAY) > NOTIFICATION_START_HOUR && calendar.get(Calendar.HOUR_OF_DAY) < NOTIFICATION_END_HOUR);
    }

    public enum NotificationId {
        invalid,
        freeMagic,
        tourneyReady,
        sevenDays,
        leaderboardWeekReset,
        leaderboardPass,
        inviteFriend,
        gcmDebug,
        inactiveUser,
        sale;

        /**
         * IDs follow declaration order, so inserting or reordering constants changes the IDs of
         * the later ones; for example, freeMagic maps to 10001.
         */
        public int get() {
            return BASE_NOTIFICATION_ID + this.ordinal();
        }
    }
}
