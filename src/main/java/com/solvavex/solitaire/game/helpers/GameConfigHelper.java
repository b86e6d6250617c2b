/*
 * Holds fixed tuning values and a few saved settings for a solitaire game, all as static methods
 * with no instance state. Getters for constants return timer lengths, deck-pass limits,
 * undo-clearing flags and a scaled tap timeout. The saved settings (magnet on or off, menu state,
 * started round) are read and written through one private SharedPreferences file named by
 * PREFS_GAME. Each setter uses commit(), so it blocks until the value is stored. getTimerMils
 * picks a shorter timer the longer the game has been played.
 */
package com.solvavex.solitaire.game.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.TimeUnit;

import net.zenvevik.android.utils.Logger;

public class GameConfigHelper {
    private static final int newGameTimerMils = 2 * 60 * 1000;

    /**
     * Timer lengths returned by getTimerMils: 3, 2 and 1 minutes, chosen by elapsed play below 2
     * minutes, below 5 minutes, or anything longer.
     */
    private static final int lessThan2MinutesPlayed = (int) TimeUnit.MINUTES.toMillis(3);
    private static final int lessThan5MinutesPlayed = (int) TimeUnit.MINUTES.toMillis(2);
    private static final int moreThan5MinutesPlayed = (int) TimeUnit.MINUTES.toMillis(1);

    private static final int opStuckBehindTimerMils = (int) TimeUnit.MINUTES.toMillis(1);
    private static final int opStuckAheadTimerMils = (int) TimeUnit.MINUTES.toMillis(2);

    private static final int minDeckPasses = 2;

    private static final int maxDeckPassesHint = 2;

    private static final boolean clearUndoOnMagic = true;
    private static final boolean clearUndoOnMagnet = true;

    /**
     * Values stored under PREF_MENU_STATE; getMenuState returns MENU_UNSET when nothing has been
     * stored yet.
     */
    public static final int MENU_UNSET = 0;
    public static final int MENU_OPEN = 1;
    public static final int MENU_CLOSED = 2;

    private static final String PREFS_GAME = "game_config";
    private static final String PREF_MAGNET_ACTIVE = "magnet_active";
    private static final String PREF_MENU_STATE = "menu_state";
    private static final String PREF_GAME_STARTED = "game_started";

    private static final float multiplierTapTimeout = 1.5f;

    /**
     * Scales the platform tap timeout by 1.5 and the int cast truncates, e.g. 100 ms gives 150 and
     * 99 ms gives 148.
     */
    public static int getTapTimeout(int viewConfigTapTimeout) {
        return (int) (viewConfigTapTimeout * multiplierTapTimeout);
    }

    public static boolean shouldClearUndoOnMagic() {
        return clearUndoOnMagnet;
    }

    public static boolean shouldClearUndoOnMagnet() {
        return clearUndoOnMagnet;
    }

    public static int getMinDeckPasses() {
        return minDeckPasses;
    }

    public static int getMaxDeckPassesHint() {
        return maxDeckPassesHint;
    }

    public static int getNewGameTimerMils() {
        return newGameTimerMils;
    }

    public static int getOpStuckBehindTimerMils() {
        return opStuckBehindTimerMils;
    }

    public static int getOpStuckAheadTimerMils() {
        return opStuckAheadTimerMils;
    }


    private static SharedPreferences getSharedPrefs(Context context) {
        return context.getSharedPreferences(PREFS_GAME, Context.MODE_PRIVATE);
    }

    /**
     * Defaults to true, so the magnet counts as on until setMagnetActive(false) has been stored.
     */
    public static boolean isMagnetActive(Context context) {
        return getSharedPrefs(context).getBoolean(PREF_MAGNET_ACTIVE, true);
    }

    public static void setMagnetActive(Context context, boolean active) {
        getSharedPrefs(context).edit().putBoolean(PREF_MAGNET_ACTIVE, active).commit();
    }

    public static int getMenuState(Context context) {
        return getSharedPrefs(context).getInt(PREF_MENU_STATE, MENU_UNSET);
    }

    public static void setMenuState(Context context, int menuState) {
        getSharedPrefs(context).edit().putInt(PREF_MENU_STATE, menuState).commit();
    }


    /**
     * Stores the round number; isGameStarted treats only values above zero as started, so storing
     * 0 reads back as not started.
     */
    public static void setGameStarted(Context context, int round) {
        getSharedPrefs(context).edit().putInt(PREF_GAME_STARTED, round).commit();
    }

    public static boolean isGameStarted(Context context) {
        return getStartedRound(context) > 0;
    }

    /**
     * Returns -1 when no round has been stored, which makes isGameStarted false.
     */
    public static int getStartedRound(Context context) {
        return getSharedPrefs(context).getInt(PREF_GAME_STARTED, -1);
    }

    /**
     * Example: 240000 ms played is not below 120000 but is below 300000, so 120000 ms is returned;
     * 0 ms gives 180000, and 300000 ms or more gives 60000.
     */
    public static int getTimerMils(long playDuration) {
        Logger.d("elapsed " + playDuration);
        int stuckMils = moreThan5MinutesPlayed;
        if (playDuration < TimeUnit.MINUTES.toMillis(2))
            stuckMils = lessThan2MinutesPlayed;
        else if (playDuration < TimeUnit.MINUTES.toMillis(5))
            stuckMils = lessThan5MinutesPlayed;
        return stuckMils;
    }
}
