/*
 * Persists app statistics in the private "stats" preferences file: launch times, the version code
 * stored at first launch, tutorial and rated flags, the last exit time, and a countdown that
 * spaces out rating prompts. All methods are static and reopen the file through the given Context,
 * so the class holds no state of its own. Both prompt checks decrement the same stored countdown,
 * so calling one advances the other.
 */
package com.solvavex.solitaire.helpers;

import static android.content.Context.MODE_PRIVATE;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvavex.android.util.TimeUtil;

import java.util.concurrent.TimeUnit;

import net.zenvevik.android.utils.PlatformUtils;

public class StatsHelper {

    private static final long RATE_COOLDOWN_MS = TimeUnit.DAYS.toMillis(1);

    private static final String PREFS_STATS = "stats";

    private static final String PREF_FIRST_LAUNCHED_VERSION = "last_launch_version";

    private static final String PREF_LAST_RATE_PROMPT = "last_rate_prompt";

    private static final String PREF_NEXT_RATE_PROMPT = "next_rate_prompt";

    private static final String PREF_LAST_EXIT_TS = "last_exit_ts";

    private static final String PREF_APP_RATED = "app_rated";

    private static final String PREF_WORLD_TOUR_TUTORIAL_SEEN = "world_tour_tutorial_seen";

    private static final String PREF_MILIS_FIRST_APP_LAUNCH = "first_app_launch_milis_sales";
    private static final String PREF_MILIS_LAST_APP_LAUNCH = "last_app_launch_milis_sales";

    /**
     * Returns -1 both for a null context and when no launch has been recorded, so callers should
     * treat any negative value as unknown.
     */
    public static long getPrefMilisFirstAppLaunch(Context mContext) {
        if(mContext != null)
            return getSharedPrefs(mContext).getLong(PREF_MILIS_FIRST_APP_LAUNCH,-1);
        else return -1;
    }

    /**
     * The unset value -1 maps to 0 instead of producing a negative second count.
     */
    public static long getAppInstallUtcTimeSeconds(Context mContext){
        long milis = getPrefMilisFirstAppLaunch(mContext);
        return milis >= 0 ? TimeUtil.msToSeconds(milis) : 0;
    }

    public static void setPrefMiliFirstAppLaunch(long milis,Context mContext)
    {
        if(mContext != null){
            getSharedPrefs(mContext).edit().putLong(PREF_MILIS_FIRST_APP_LAUNCH, milis).commit();
        }
    }

    private static void setPrefMiliLastAppLaunch(long milis,Context mContext)
    {
        if(mContext != null)
            getSharedPrefs(mContext).edit().putLong(PREF_MILIS_LAST_APP_LAUNCH,milis).commit();
    }

    public static long getPrefMilisLastAppLaunch(Context mContext )
    {
        if(mContext != null)
            return getSharedPrefs(mContext).getLong(PREF_MILIS_LAST_APP_LAUNCH,-1);
        else
            return -1;
    }

    /**
     * The first-launch time is written only while it is unset, and the last-launch time is
     * overwritten on every call. Example: calls at 1000 and then 5000 leave first at 1000 and last
     * at 5000.
     */
    public static void setAppLaunch(long currentMiliseconds, Context mContext){
        if(mContext != null) {
            SharedPreferences prefs = getSharedPrefs(mContext);
            long milisFirstLaunch = getPrefMilisFirstAppLaunch(mContext);
            if(milisFirstLaunch < 0)
                setPrefMiliFirstAppLaunch(currentMiliseconds,mContext);
            setPrefMiliLastAppLaunch(currentMiliseconds,mContext );
        }
    }

    public static long getSecondsSinceInstall(Context context){
        long firstAppLaunch = getPrefMilisFirstAppLaunch(context);
        if(firstAppLaunch < 0)
            return 0;
        long nowTimeStamp = System.currentTimeMillis();
        long result = nowTimeStamp - firstAppLaunch;
        // A device clock set earlier than the stored first launch would give a negative span, so
        // the span is clamped to zero.
        if(result < 0)
            result = 0;
        return TimeUnit.MILLISECONDS.toSeconds(result);
    }

    private static SharedPreferences getSharedPrefs(Context context) {
        return context.getSharedPreferences(PREFS_STATS,MODE_PRIVATE);
    }

    /**
     * The absent key reads as 0, so this stays true until setFirstLaunchVersion stores a nonzero
     * version code.
     */
    public static boolean isFirstRun(Context context) {
        return getSharedPrefs(context).getInt(PREF_FIRST_LAUNCHED_VERSION,0)==0;
    }

    public static void setFirstLaunchVersion(Context context) {
        int version = PlatformUtils.getApplicationVersionCode(context);
        getSharedPrefs(context).edit().putInt(PREF_FIRST_LAUNCHED_VERSION,version).commit();
    }

    public static boolean isWorldTourFirstRun(Context context) {
        return !getSharedPrefs(context).getBoolean(PREF_WORLD_TOUR_TUTORIAL_SEEN, false);
    }

    public static void setWorldTourTutorialSeen(Context context) {
        getSharedPrefs(context).edit().putBoolean(PREF_WORLD_TOUR_TUTORIAL_SEEN, true).commit();
    }


    public static int getFirstLaunchVersionCode(Context context) {
        SharedPreferences sp = getSharedPrefs(context);
        return sp.getInt(PREF_FIRST_LAUNCHED_VERSION, 0);
    }

    /**
     * Decrements the countdown (default 1). When it reaches zero, it restarts at 5, or it stays at
     * 0 and is rechecked on the next call if a prompt was shown within RATE_COOLDOWN_MS. Only a
     * restart returns true and stamps the prompt time. Example: the first call goes 1→0, and the
     * last prompt time of 0 is far in the past, so the countdown becomes 5 and the call returns
     * true. The next calls give 4, 3, 2 and 1, and the sixth call is true again if a day has
     * passed. A rated app always gets false.
     */
    public static boolean shouldShowFeedbackFlow(Context context) {
        boolean result = false;
        if (canShowFeedbackFlow(context)) {
            // With no prompt recorded, the stored time is 0, so the gap is the whole epoch time
            // and no cooldown applies.
            boolean isInCooldown = (System.currentTimeMillis() - getSharedPrefs(context).getLong(PREF_LAST_RATE_PROMPT, 0)) < RATE_COOLDOWN_MS;

            int showIn = getSharedPrefs(context).getInt(PREF_NEXT_RATE_PROMPT, 1);
            showIn--;
            if(showIn <= 0) {
                showIn = isInCooldown ? 0 : 5;
            }

            getSharedPrefs(context).edit().putInt(PREF_NEXT_RATE_PROMPT, showIn).apply();
            result = showIn == 5;

            if (result) {
                getSharedPrefs(context).edit().putLong(PREF_LAST_RATE_PROMPT, System.currentTimeMillis()).apply();
            }
        }
        return result;
    }

    /**
     * Uses the same countdown but without a cooldown: every fifth call returns true while the app
     * is not marked rated. A null context returns false and leaves the counter untouched.
     */
    public static boolean shouldShowRateDialog(Context context) {
        if(context != null) {
            SharedPreferences sp = context.getSharedPreferences(PREFS_STATS, MODE_PRIVATE);
            if (sp.getBoolean(PREF_APP_RATED, false)) {
                return false;
            }
            int showIn = sp.getInt(PREF_NEXT_RATE_PROMPT, 1);
            showIn--;

            if (showIn <= 0) {
                showIn = 5;
            }

            sp.edit().putInt(PREF_NEXT_RATE_PROMPT, showIn).apply();

            return showIn == 5;
        }
        return false;
    }

    public static void setAppRated(Context context, boolean rated) {
        getSharedPrefs(context).edit().putBoolean(PREF_APP_RATED, rated).commit();
    }

    public static boolean canShowFeedbackFlow(Context context) {
        return context != null && !context.getSharedPreferences(PREFS_STATS,MODE_PRIVATE).getBoolean(PREF_APP_RATED,false);
    }

    public static long getLastPlayTs(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_STATS,MODE_PRIVATE);
        return sp.getLong(PREF_LAST_EXIT_TS, 0);
    }

    /**
     * The interval is in milliseconds and is compared against the time stored by saveLastPlayTime.
     * With none saved, the gap is the full epoch time, so any realistic interval gives false.
     */
    public static boolean hasPlayedIn(Context context, long interval){
        SharedPreferences sp = context.getSharedPreferences(PREFS_STATS,MODE_PRIVATE);
        long lastExitTs = sp.getLong(PREF_LAST_EXIT_TS, 0);
        long now = System.currentTimeMillis();
        return (now - lastExitTs) < interval;
    }

    public static void saveLastPlayTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_STATS,MODE_PRIVATE);
        sp.edit().putLong(PREF_LAST_EXIT_TS, System.currentTimeMillis()).apply();
    }
}
