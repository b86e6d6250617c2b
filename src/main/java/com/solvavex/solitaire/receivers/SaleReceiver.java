/*
 * Schedules and answers alarms around timed sales. setupAlarm gathers upcoming sales plus a
 * synthetic one-hour mega sale, finds the next sale start and the next pre-end moment, and sets an
 * alarm only for the earlier of the two. When that alarm or any other broadcast arrives, onReceive
 * reschedules first, so each fire sets up the following alarm. It then shows a start or end
 * notification if the feature is on, a sale is active or current, and the app is not in the
 * foreground. Boot broadcasts only reschedule.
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
import com.solvavex.solitaire.sales.SalesHelper;
import com.solvavex.solitaire.sales.cdn.SaleInfo;
import com.solvavex.solitaire.ui.RequestCode;
import com.solvavex.solitaire.ui.SolitaireApplication;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.zenvevik.android.utils.Logger;

/**
 * Handles broadcasts sent by AlarmManager
 */
public class SaleReceiver extends BaseBroadcastReceiver {

    /**
     * Used as the intent action when scheduling, and matched again in onReceive to choose the
     * notification text.
     */
    public static final String ACTION_SALE_START = "action.sale.start";
    public static final String ACTION_SALE_END = "action.sale.end";
    /**
     * Sku given to the synthetic mega-sale entry; getNextSaleEnd compares against it to pick the
     * shorter lead time.
     */
    private final static String SKU_FAKE_MEGA_SALE = "mega_sale";
    //notification happens 1 hour before end of regular sale
    private static final long OFFSET_BEFORE_END = TimeUnit.MINUTES.toMillis(60);
    /**
     * Lead time used only for entries carrying SKU_FAKE_MEGA_SALE.
     */
    private static final long OFFSET_BEFORE_END_MEGA = TimeUnit.MINUTES.toMillis(15);

    /**
     * Checked here and in setupAlarm, so with the feature off no alarm is set and no notification
     * is shown.
     */
    public static boolean isEnabled() {
        return Config.enabled(FeatureDef.FT_NOTIFICATION_SALE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        Logger.d(" intent " + intent.getAction());
        // Rescheduling below runs before any action check, so boot broadcasts and null actions
        // still restore the next alarm.
        final SalesHelper salesHelper = new SalesHelper(context);

        //make sure alarm is scheduled
        SaleReceiver.setupAlarm(context, salesHelper);

        if (intent.getAction() != null) {
            int notificationStringId = 0;
            // Defaults to the end label; only ACTION_SALE_START changes label and request code,
            // and an unknown action leaves notificationStringId at 0 so nothing is shown.
            EventDefinitions.LabelNotification label = EventDefinitions.LabelNotification.saleEnd;
            RequestCode requestCode = RequestCode.saleEnd;

            if (!isEnabled()) {
                Logger.d("not enabled, returning");
                return;
            }

            final boolean isBuyer = MagicHelper.isUserBuyer(context);

            // Boot needs only the reschedule already done above.
            if (android.content.Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
                Logger.d("action.boot.completed returning");
                return;
            }

            //only notify if a sale is active or current
            if (MagicHelper.isSaleActive(context) || salesHelper.getCurrentSale(isBuyer) != null) {

                if (ACTION_SALE_START.equals(intent.getAction())) {
                    notificationStringId = R.string.notification_sale_start;
                    requestCode = RequestCode.saleStart;
                    label = EventDefinitions.LabelNotification.saleStart;
                } else if(ACTION_SALE_END.equals(intent.getAction())){
                    notificationStringId = R.string.notification_sale_end;
                    requestCode = RequestCode.saleEnd;
                }

                // Requires the application object to be a SolitaireApplication, otherwise the cast
                // throws.
                final boolean isForegroundActivity = ((SolitaireApplication) context.getApplicationContext()).isForeground();

                if (notificationStringId > 0 && !isForegroundActivity) {

                    doNotify(context, BaseBroadcastReceiver.NotificationId.sale.get(),
                            notificationStringId, label, requestCode);
                }
            } else{
                Logger.d("no active sale, returning");
            }
        } else {
            Logger.d("no action");
        }
    }

    /**
     * Returns the helper's upcoming sales, with a synthetic entry prepended while the stored
     * mega-sale end is still in the future. Its times are in seconds, matching what getNextSaleEnd
     * and getNextSaleStart convert to ms.
     */
    private static List<SaleInfo> getUpcomingAndCurrentSales(Context context, final SalesHelper salesHelper) {
        final boolean isBuyer = MagicHelper.isUserBuyer(context);
        List<SaleInfo> sales = salesHelper.getUpcomingSales(isBuyer);

        long megaSaleEnd = salesHelper.getMegaSaleEnd();

        //add fake mega sale, if one is still running
        if (megaSaleEnd > System.currentTimeMillis()) {
            //fake sale
            SaleInfo sp = new SaleInfo();
            sp.setId(null);
            sp.setEnd(TimeUnit.MILLISECONDS.toSeconds(megaSaleEnd));
            // Start is 3600 s before the end. For example, a mega end of 1,700,000,000,000 ms
            // gives end 1,700,000,000 s and start 1,699,996,400 s.
            sp.setStart(sp.getEnd() - TimeUnit.MILLISECONDS.toSeconds(60 * 60 * 1000));
            sp.setSku(SKU_FAKE_MEGA_SALE);
            //add at the begining of the list
            sales.add(0, sp);
        }
        return sales;
    }

    public static void setupAlarm(Context context, final SalesHelper salesHelper) {

        if (!isEnabled()) {
            Logger.d("not enabled");
            return;
        }

        List<SaleInfo> sales = getUpcomingAndCurrentSales(context, salesHelper);

        if (sales.size() == 0) {
            Logger.d("no sales");
            return;
        }

        Logger.d("upcoming Sales " + Arrays.toString(sales.toArray()));

        // Both are epoch ms, or 0 when no future value exists; the end value already has the
        // notify lead time subtracted.
        long nextAlarmStart = getNextSaleStart(sales);
        long nextAlarmEnd = getNextSaleEnd(sales);

        //only schedule notification inside business hours
        if (!isWithinBusinessHours(nextAlarmStart)) {
            // A value of 0 excludes this time from the scheduling comparisons below.
            nextAlarmStart = 0;
        }
        if (!isWithinBusinessHours(nextAlarmEnd)) {
            nextAlarmEnd = 0;
        }

        //reschedule sale start
        if (nextAlarmStart != 0 && (nextAlarmStart < nextAlarmEnd || nextAlarmEnd == 0)) {
            // Only the earlier value is scheduled. For example, a start at 14:00 and a pre-end at
            // 19:00 set just the start alarm; when it fires, onReceive calls setupAlarm again,
            // which then finds a later start or the end. Equal non-zero values schedule neither.
            setupAlarmSale(context, RequestCode.saleStart, nextAlarmStart);
        }

        //reschedule sale end
        if (nextAlarmEnd != 0 && (nextAlarmEnd < nextAlarmStart || nextAlarmStart == 0)) {
            setupAlarmSale(context, RequestCode.saleEnd, nextAlarmEnd);
        }
    }

    /**
     * Maps the request code to its action and replaces any alarm already held under that code;
     * codes other than saleStart and saleEnd are ignored.
     */
    public static void setupAlarmSale(Context context, final RequestCode requestCode, long date) {
        Intent intent = new Intent(context, SaleReceiver.class);

        final String action;
        if (requestCode == RequestCode.saleStart) {
            action = ACTION_SALE_START;
        } else if(requestCode == RequestCode.saleEnd){
            action = ACTION_SALE_END;
        } else {
            Logger.d(" invalid request code ");
            return;
        }

        intent.setAction(action);

        // Request code and action identify this PendingIntent, so each code owns one alarm and the
        // cancel below removes the previous one of that code.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                requestCode.get(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        //cancel previous
        am.cancel(pendingIntent);

        //set a new one
        if (date > System.currentTimeMillis()) {
            // Only future times are set. A pre-end moment that has already passed (e.g. a sale
            // ending in 30 minutes, minus the 60-minute lead) leaves the code with no alarm after
            // the cancel.
            Logger.d("setting alarm " + requestCode + " at "
                    + Utils.formatRemainingTime(context,
                    TimeUnit.MILLISECONDS.toSeconds(date - System.currentTimeMillis())));
            am.set(AlarmManager.RTC_WAKEUP, getNotificationMillis(date), pendingIntent);
        } else {
            Logger.d("NOT setting alarm " + requestCode + " at "
                    + Utils.formatRemainingTime(context,
                    TimeUnit.MILLISECONDS.toSeconds(date - System.currentTimeMillis())));
        }
    }

    /**
     * Orders the list by end, then takes the first sale whose end (seconds converted to ms) is
     * still ahead, and returns that end minus its lead time; returns 0 if none.
     */
    public static long getNextSaleEnd(final List<SaleInfo> sales) {
        if (sales.size() > 0) {
            SalesHelper.sortByEnd(sales);

            for (SaleInfo si : sales) {
                long nextAlarmEnd = TimeUnit.SECONDS.toMillis(si.getEnd());

                //notify some time before the first future sale ends
                if (nextAlarmEnd > System.currentTimeMillis()) {
                    final long offset = SKU_FAKE_MEGA_SALE.equals(si.getSku()) ? OFFSET_BEFORE_END_MEGA : OFFSET_BEFORE_END;
                    // For example, a regular sale ending at 20:00 yields 19:00 and the mega sale
                    // yields 19:45. The result can already be in the past when the end is closer
                    // than the lead time.
                    return nextAlarmEnd - offset;
                }
            }
        }
        return 0;
    }

    /**
     * Returns the earliest start in ms that is still in the future, or 0; sales that already
     * started are skipped, so only upcoming starts count.
     */
    public static long getNextSaleStart(final List<SaleInfo> sales) {
        if (sales.size() > 0) {
            SalesHelper.sortByStart(sales);

            for (SaleInfo si : sales) {
                long nextAlarmStart = TimeUnit.SECONDS.toMillis(si.getStart());
                if (nextAlarmStart > System.currentTimeMillis()) {
                    return nextAlarmStart;
                }
            }
        }
        return 0;
    }

    /**
     * Returns the date unchanged, so start alarms fire at the sale start and end alarms at the
     * already offset time.
     */
    public static long getNotificationMillis(long date) {
        return date;
    }
}
