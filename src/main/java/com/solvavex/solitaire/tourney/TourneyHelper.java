/*
 * Keeps a player's tourney state in the private shared-preferences file named by PREFS_TOURNEY and
 * schedules the alarm that fires when the tourney cooldown ends. The cooldown is stored as an
 * absolute end time in milliseconds under a key that the current TourneyDecorator supplies, so
 * isTourneyAvailable, getTourneyWaitTime, startTourneyWait and clearWait all use whichever key
 * that decorator returns. A typical cycle is startTourneyWait, then setupNotification, which turns
 * the remaining wait into an alarm aimed at TourneyReadyReceiver. clearWait undoes both: it zeroes
 * the end time, dismisses the notification and cancels the alarm. The remaining methods read and
 * write separate counters and flags in the same file.
 */
package com.solvavex.solitaire.tourney;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.solvavex.build.custom.dimension.DimensionDef;
import com.solvavex.build.custom.dimension.DimensionId;
import com.solvavex.build.custom.dimension.IntegerDimension;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.receivers.BaseBroadcastReceiver;
import com.solvavex.solitaire.receivers.TourneyReadyReceiver;

import java.util.Calendar;

import net.zenvevik.android.utils.Logger;

public class TourneyHelper
{

    public static final String PREFS_TOURNEY             = "tourney";
    private static final String PREF_TOURNEY_STARTED      = "tourney_started";
    private static final String PREF_TOURNEY_WON          = "tourney_won";
    private static final String PREF_WT_FTUE              = "world_tour_ftue";
    public static final String TUTORIAL_SLIDES           = "tutorial_slides";
    private static final String PREF_TOURNEY_PLAYED       = "tourneys_played";
    private static final String PREF_TOURNEY_WINS         = "tourney_wins";
    private static final String PREF_TOURNEY_WIN_WEEK     = "tourney_won_week";

    public static final String STARTED_CITY              = "wt_started_city";



    public static final String GAMES_PLAYED              = "games_played";
    public static final String GAMES_PLAYED_FTUE         = "games_played_ftue";

    private static final int    TOURNEY_WAIT_MS_DEFAULT   = 15 * 60 * 1000; // 15min
    private static final int    TOURNEY_WAIT_MS_DEBUG     = 20 * 1000;
    /**
     * Cooldown length that startTourneyWait adds to the current time: the 15-minute default,
     * 900000 ms.
     */
    public static final int     TOURNEY_WAIT_MS           = TOURNEY_WAIT_MS_DEFAULT;

    public static final IntegerDimension MIN_TOURNEYS_WON_FTUE_DURATION = new IntegerDimension(DimensionId.ftueTourney, DimensionDef.IntegerKey.minTourneysWon);


    /**
     * Supplies the preference key for the cooldown end time. It is package-visible and replaced
     * through setTourneyDecorator, which ignores null and keeps the current instance.
     */
    TourneyDecorator tourneyDecorator                                   = new TourneyDecorator();

    private Context context;

    public TourneyHelper(Context context)
    {
        this.context = context;
    }

    public void setTourneyDecorator(TourneyDecorator tourneyDecorator)
    {
        if (tourneyDecorator != null)
        {
            this.tourneyDecorator = tourneyDecorator;
        }
    }

    protected String getNextTourneyPref()
    {
        return tourneyDecorator.getNextTourneyPref();
    }

    protected SharedPreferences getSharedPrefs()
    {
        return context.getSharedPreferences(PREFS_TOURNEY, Context.MODE_PRIVATE);
    }

    public boolean isTourneyAvailable()
    {

        // A missing key reads as 0, so a tourney is available until startTourneyWait stores a
        // future end time, and again once that time has passed.
        long nextTourney = getSharedPrefs().getLong(getNextTourneyPref(), 0);
        boolean available = nextTourney < System.currentTimeMillis();

        return available;
    }

    public void setTourneyWon(boolean value)
    {
        // commit writes synchronously, so the flag is stored before this returns. The started and
        // slides flags use apply, which writes asynchronously.
        getSharedPrefs().edit().putBoolean(PREF_TOURNEY_WON, value).commit();
    }

    public boolean isTourneyWon()
    {
        return getSharedPrefs().getBoolean(PREF_TOURNEY_WON, false);
    }

    public void startTourneyWait()
    {
        // Stores the end time rather than the duration, e.g. now = 1000000 gives 1900000, so the
        // wait survives restarts and is measured against the wall clock.
        getSharedPrefs().edit().putLong(getNextTourneyPref(), System.currentTimeMillis() + TOURNEY_WAIT_MS).commit();

    }


    public void setTourneyStarted(boolean started)
    {
        getSharedPrefs().edit().putBoolean(PREF_TOURNEY_STARTED, started).apply();

    }

    public boolean isTourneyStarted()
    {
        return getSharedPrefs().getBoolean(PREF_TOURNEY_STARTED, false);
    }

    public void setTourneySlides(boolean seen)
    {
        getSharedPrefs().edit().putBoolean(TUTORIAL_SLIDES, seen).apply();

    }

    public boolean isTourneySlides()
    {
        return getSharedPrefs().getBoolean(TUTORIAL_SLIDES, false);
    }

    public void clearWait()
    {
        Logger.d("clearCooldown");
        // Writing 0 makes isTourneyAvailable true at once and getTourneyWaitTime negative, so a
        // later setupNotification schedules nothing.
        getSharedPrefs().edit().putLong(getNextTourneyPref(), 0).commit();
        clearNotification();
        cancelNotification();
    }

    public long getTourneyWaitTime()
    {
        // Positive while waiting and zero or negative once the end time has passed. With no stored
        // end time it is minus the current time.
        return getSharedPrefs().getLong(getNextTourneyPref(), 0) - System.currentTimeMillis();
    }

    public int getTotalTourneyWins()
    {
        return getSharedPrefs().getInt(PREF_TOURNEY_WINS, 0);
    }

    public int getTotalTourneyPlayed()
    {
        return getSharedPrefs().getInt(PREF_TOURNEY_PLAYED, 0);
    }

    public void setTotalTourneyPlayed(int played)
    {
        getSharedPrefs().edit().putInt(PREF_TOURNEY_PLAYED, played).commit();
    }

    public String getTotalTourneyWinsWeekData()
    {
        return getSharedPrefs().getString(PREF_TOURNEY_WIN_WEEK, "");
    }

    public void incrementWinsPerWeek(int total, int lastWeekStored)
    {

        Calendar c = Calendar.getInstance();
        // Calendar.getInstance uses the default locale, so the week numbering and where a week
        // starts depend on device settings.
        int weekOfYear = c.get(Calendar.WEEK_OF_YEAR);

        // A week number that differs from the stored one restarts the count at 1.
        int newTotal = weekOfYear != lastWeekStored ? 1 : total++;

        // Stored as count_week, e.g. a count of 1 in week 12 gives "1_12", which
        // getTotalTourneyWinsWeek splits apart again.
        String value = String.format("%d_%d", newTotal, weekOfYear);

        getSharedPrefs().edit().putString(PREF_TOURNEY_WIN_WEEK, value).apply();

    }

    public void setTotalTourneyWins(int wins)
    {
        getSharedPrefs().edit().putInt(PREF_TOURNEY_WINS, wins).commit();
    }

    private PendingIntent getAlarmPendingIntent()
    {
        Intent intent = new Intent(context, TourneyReadyReceiver.class);
        // Request code 0 and the same explicit intent give a matching PendingIntent on every call,
        // so cancelNotification can cancel the alarm that setupNotification set.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void setupNotification()
    {
        final long time = getTourneyWaitTime();
        // Scheduling is skipped once the end time has passed; a wait of exactly zero still
        // schedules an alarm for now.
        if (time >= 0)
        {
            Logger.i("Setting up notification", time);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Current time plus remaining wait rebuilds the stored end time. RTC_WAKEUP lets the
            // alarm wake the device to deliver the broadcast.
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time, getAlarmPendingIntent());
        }
    }

    public void cancelNotification()
    {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(getAlarmPendingIntent());
    }

    public void clearNotification()
    {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes only the notification posted under the tourneyReady id and leaves any pending
        // alarm in place.
        notificationManager.cancel(BaseBroadcastReceiver.NotificationId.tourneyReady.get());
    }


    public void setGamesPlayed(int games)
    {
        getSharedPrefs().edit().putInt(GAMES_PLAYED, games).apply();
    }

    public void setGamesPlayed_FTUE(int games)
    {
        getSharedPrefs().edit().putInt(GAMES_PLAYED_FTUE, games).apply();
    }

    public int getGamesPlayed()
    {
        return getSharedPrefs().getInt(GAMES_PLAYED, 0);
    }

    public int getGamesPlayed_FTUE()
    {
        return getSharedPrefs().getInt(GAMES_PLAYED_FTUE, 0);
    }

    public boolean isFTUE()
    {
        // Still in the tourney first-time experience while total wins are below the minimum from
        // MIN_TOURNEYS_WON_FTUE_DURATION, e.g. with a minimum of 3, two wins return true and three
        // return false.
        int wins = getTotalTourneyWins();
        Logger.d("totalWins " + wins + " min " + MIN_TOURNEYS_WON_FTUE_DURATION.get());

        return wins < MIN_TOURNEYS_WON_FTUE_DURATION.get();
    }


    /**
     * parse wins per week data, stored in the format [total]_[week of year]
     *
     * @return the total wins parsed from the data, -1 if there is no data or it is invalid
     */
    public int getTotalTourneyWinsWeek(String winsPerWeek)
    {
        // For example, "4_12" yields 4, while "4" and "4_12_1" fail the two-part check and yield
        // -1. "x_12" throws in parseInt, is logged, and also leaves -1. Null takes the first
        // branch like an empty string, because TextUtils.isEmpty accepts null.
        int totalTourneyWinsWeek = -1;
        if (TextUtils.isEmpty(winsPerWeek))
        {
            Logger.d("no wins counted yet");
        }
        else
        {
            Logger.d("wins per week " + winsPerWeek);
            try
            {
                String[] wins = winsPerWeek.split("_");
                if (wins.length != 2)
                {
                    Logger.d("wrong wins per week format");
                }
                else
                {
                    totalTourneyWinsWeek = Integer.parseInt(wins[0]);
                }
            }
            catch (Exception e)
            {
                AnalyticsHelper.logCrashlyticsException(e);
            }
        }
        return totalTourneyWinsWeek;
    }


    public void setSelectedCity(int city)
    {
        getSharedPrefs().edit().putInt(STARTED_CITY, city).apply();
    }

    public int getSelectedCity()
    {
        // Returns 0 when no city has been stored.
        return getSharedPrefs().getInt(STARTED_CITY, 0);
    }


    public boolean isWorldTourFtue()
    {
        // Stored as an inverted int: 0 means the world-tour first-time experience is still pending
        // and any other value means it is done, so a fresh install with no value reports true.
        return getSharedPrefs().getInt(PREF_WT_FTUE, 0) == 0;
    }

    public void setWorldTourFtue(boolean value)
    {
        getSharedPrefs().edit().putInt(PREF_WT_FTUE, value ? 0 : 1).apply();
    }
}
