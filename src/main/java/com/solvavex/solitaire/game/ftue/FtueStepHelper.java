/*
 * Stores a numeric progress step under the key step through a preferences helper named ftue_step,
 * and moves it forward by one on every won game reported on the global event bus. The constructor
 * registers the instance on the bus, so onDestroy must be called to unregister it. Static getStep
 * and setStep read and write the step in the preferences file ftue_step directly through a
 * Context, without an instance. One-shot flags record whether each explain bubble has already been
 * shown.
 */
package com.solvavex.solitaire.game.ftue;

import android.content.Context;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.game.events.GameResultEvent;
import com.solvavex.solitaire.helpers.persistence.SharedPreferencesHelper;
import com.squareup.otto.Subscribe;

import net.zenvevik.android.utils.Logger;

public class FtueStepHelper {

    /**
     * Step values run from 0 to 10; STEP_FINISH_SEVENTH_GAME_T2_R3 is the highest that next
     * stores.
     */
    public static final int STEP_INSTALL = 0;
    public static final int STEP_APP_LAUNCH = 1;
    public static final int STEP_START_FIRST_GAME = 2;
    public static final int STEP_FINISH_FIRST_GAME = 3;
    public static final int STEP_FINISH_SECOND_GAME_T1_R1 = 4;
    public static final int STEP_FINISH_THIRD_GAME_T1_R2 = 5;
    public static final int STEP_FINISH_FOURTH_GAME_T1_R3 = 6;
    public static final int STEP_START_FIFTH_GAME_T2_R1 = 7;
    public static final int STEP_FINISH_FIFTH_GAME_T2_R1 = 8;
    public static final int STEP_FINISH_SIXTH_GAME_T2_R2 = 9;
    public static final int STEP_FINISH_SEVENTH_GAME_T2_R3 = 10;
    public static final String PREF_KEY_STEP = "step";
    SharedPreferencesHelper sharedPreferencesHelper;


    public static final String PREF_KEY_EXPLAIN_BUBBLE_HINT = "explain_hint";
    public static final String PREF_KEY_EXPLAIN_BUBBLE_MAGIC = "explain_magic";
    public static final String PREF_KEY_EXPLAIN_BUBBLE_UNDO = "explain_undo";
    public static final String PREF_KEY_EXPLAIN_BUBBLE_MAGNET = "explain_magnet";

    public static final int UNLOCK_STEP_HINT = 2;
    public static final int UNLOCK_STEP_MAGIC = 3;
    public static final int UNLOCK_STEP_UNDO = 4;
    public static final int UNLOCK_STEP_MAGNET = 5;
    public static final int UNLOCK_STEP_MAX = STEP_FINISH_SEVENTH_GAME_T2_R3;


    public FtueStepHelper(Context context) {
        Logger.d("constructor!");
        sharedPreferencesHelper = new SharedPreferencesHelper(context, "ftue_step");
        GlobalEventBus.get().register(this);
    }

    /**
     * Losses leave the step unchanged. Example: with stored step 3, a win calls next(4), which
     * stores 4.
     */
    @Subscribe
    public void onGameResult(GameResultEvent gre) {
        Logger.d("gre.isWIn " + gre.isWin() + " status " + gre.getGameStatus());
        if (gre.isWin()) {
            next(getStep()+1);
        }
    }

    public void onDestroy() {
        // Any exception from unregistering is passed to AnalyticsHelper.logCrashlyticsException
        // instead of propagating.
        try {
            GlobalEventBus.get().unregister(this);
        } catch (Exception e) {
            AnalyticsHelper.logCrashlyticsException(e);
        }
    }

    /**
     * Defaults to 0 when no step has been saved.
     */
    public int getStep() {
        return sharedPreferencesHelper.getSharedPrefs().getInt(PREF_KEY_STEP, 0);
    }

    public static int getStep(Context context) {
        return context.getSharedPreferences("ftue_step", Context.MODE_PRIVATE).getInt(PREF_KEY_STEP, 0);
    }

    /**
     * Unlike the private setStep, this neither logs nor reports the step to analytics; apply
     * writes asynchronously.
     */
    public static void setStep(Context context, int step) {
        context.getSharedPreferences("ftue_step", Context.MODE_PRIVATE).edit().putInt(PREF_KEY_STEP, step).apply();
    }

    /**
     * Each stored step is also sent to GoogleAnalyticsHandler.trackFtueStep; the argument is
     * returned unchanged.
     */
    private int setStep(int step) {
        sharedPreferencesHelper.getSharedPrefs().edit().putInt(PREF_KEY_STEP, step).apply();
        Logger.d("setStep " + step);
        GoogleAnalyticsHandler.trackFtueStep(step);
        return step;
    }

    /**
     * Stores the given value as the new step only when it is at most 10, and returns it either
     * way. At step 10 a further win calls next(11), which stores nothing, so the step stays capped
     * at 10. Values below the current step are stored too.
     */
    public int next(int currentStep) {
        if (currentStep <= STEP_FINISH_SEVENTH_GAME_T2_R3) {
            return setStep(currentStep);
        }
        return currentStep;
    }

    //show bubble only one time per explain button
    public void clearExplainFlag(String key) {
        // Writes 1, so the matching shouldExplain method returns false from then on; the key is
        // not checked against the four PREF_KEY_EXPLAIN constants.
        sharedPreferencesHelper.getSharedPrefs().edit().putInt(key, 1).apply();
    }

    /**
     * True while the flag is still unset (0), that is, before clearExplainFlag has been called
     * with this key.
     */
    public boolean shouldExplainHint() {
        return sharedPreferencesHelper.getSharedPrefs().getInt(PREF_KEY_EXPLAIN_BUBBLE_HINT, 0) == 0;
    }

    public boolean shouldExplainMagic() {
        return sharedPreferencesHelper.getSharedPrefs().getInt(PREF_KEY_EXPLAIN_BUBBLE_MAGIC, 0) == 0;
    }

    public boolean shouldExplainUndo() {
        return sharedPreferencesHelper.getSharedPrefs().getInt(PREF_KEY_EXPLAIN_BUBBLE_UNDO, 0) == 0;
    }

    public boolean shouldExplainMagnet() {
        return sharedPreferencesHelper.getSharedPrefs().getInt(PREF_KEY_EXPLAIN_BUBBLE_MAGNET, 0) == 0;
    }

}
