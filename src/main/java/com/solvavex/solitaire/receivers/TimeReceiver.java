package com.solvavex.solitaire.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.solvavex.solitaire.analytics.AnalyticsHelper;

import net.zenvevik.android.utils.Logger;

/**
 * Logs a date change event, noting whether the next tourney is more than 15 minutes away.
 */
public class TimeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("onReceive " + intent);
        AnalyticsHelper.logEvent("EV_DATE_CHANGE",
                AnalyticsHelper.getTimeChange(getTourneyWait(context) > DateUtils.MINUTE_IN_MILLIS * 15));
    }

    private long getTourneyWait(final Context context) {
        return getSharedPreferences(context).getLong("next_tourney", 0) - System.currentTimeMillis();
    }

    private void setTourneyWait(final Context context, final long waitTime) {
        getSharedPreferences(context).edit()
                .putLong("next_tourney", System.currentTimeMillis() + waitTime)
                .commit();
    }

    private SharedPreferences getSharedPreferences(final Context context){
        return context.getSharedPreferences("tourney", Context.MODE_PRIVATE);
    }
}
