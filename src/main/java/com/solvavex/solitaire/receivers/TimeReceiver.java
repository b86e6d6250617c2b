/*
 * Logs an EV_DATE_CHANGE analytics event whose flag tells whether the stored next-tourney time is
 * further off than TourneyHelper.TOURNEY_WAIT_MS.
 */
package com.solvavex.solitaire.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.tourney.TourneyDecorator;
import com.solvavex.solitaire.tourney.TourneyHelper;

import net.zenvevik.android.utils.Logger;

/**
 * Logs a date change event, noting whether the next tourney is more than 15 minutes away.
 */
public class TimeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("onReceive " + intent);
        AnalyticsHelper.logEvent("EV_DATE_CHANGE",
                AnalyticsHelper.getTimeChange(getTourneyWait(context) > TourneyHelper.TOURNEY_WAIT_MS));
    }

    /**
     * Stored absolute time minus now. With nothing stored, the default 0 makes the result
     * negative, so the logged flag is false.
     */
    private long getTourneyWait(final Context context) {
        return getSharedPreferences(context).getLong(TourneyDecorator.PREF_NEXT_TOURNEY, 0) - System.currentTimeMillis();
    }

    /**
     * Stores an absolute time (now plus waitTime) so readers can subtract the current time; commit
     * writes synchronously.
     */
    private void setTourneyWait(final Context context, final long waitTime) {
        getSharedPreferences(context).edit()
                .putLong(TourneyDecorator.PREF_NEXT_TOURNEY, System.currentTimeMillis() + waitTime)
                .commit();
    }

    private SharedPreferences getSharedPreferences(final Context context){
        return context.getSharedPreferences(TourneyHelper.PREFS_TOURNEY, Context.MODE_PRIVATE);
    }
}
