/*
 * Gates the buy intention sale behind two checks that must both pass: time since the last recorded
 * show must exceed the COOLDOWN value, and an in-memory countdown must reach zero. The last show
 * time lives in a private preferences file, so getLastShowMs refreshes the field from disk and
 * setLastShowMs writes to both the field and the disk. canShow is the decision point, and when it
 * returns true it stores the current time as the new last show.
 */
package com.solvavex.solitaire.sales;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.solvavex.build.custom.dimension.DimensionDef;
import com.solvavex.build.custom.dimension.DimensionId;
import com.solvavex.build.custom.dimension.IntegerDimension;

/**
 * Decides when the buy intention sale may be shown, based on a cooldown and a show counter.
 */
public class BuyIntentionSale {
    public static final IntegerDimension COOLDOWN = new IntegerDimension(DimensionId.buy_intention, DimensionDef.IntegerKey.cooldownSeconds);
    public static final IntegerDimension COUNTER = new IntegerDimension(DimensionId.buy_intention, DimensionDef.IntegerKey.counter);

    public static final String FILE_NAME = "buy_intention";
    public static final String PREF_NAME_LAST_SHOW = "last_show";

    /**
     * Single shared instance, created on the first getInstance call. showCounter is kept only here
     * and is not persisted, so it starts again at 0 after each process restart.
     */
    private static BuyIntentionSale ourInstance;
    private long lastShowMs;
    private int showCounter;

    private BuyIntentionSale() {

    }

    public static BuyIntentionSale getInstance() {
        if (ourInstance == null) {
            ourInstance = new BuyIntentionSale();
        }
        return ourInstance;
    }

    public int getShowCounter() {
        return showCounter;
    }

    public void setShowCounter(int showCounter) {
        this.showCounter = showCounter;
    }

    public long getLastShowMs(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
        // Falls back to the cached field when nothing is stored, so before any show the result is
        // 0.
        lastShowMs = preferences.getLong(PREF_NAME_LAST_SHOW, lastShowMs);
        return lastShowMs;
    }

    public void setLastShowMs(Context context, long lastShowMs) {
        this.lastShowMs = lastShowMs;
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
        preferences.edit().putLong(PREF_NAME_LAST_SHOW, lastShowMs).apply();
    }


    public boolean canShow(Context context) {
        long lastShowMs = getLastShowMs(context);
        long cooldownSeconds = COOLDOWN.get();
        int counter = COUNTER.get();

        // a non-positive cooldown means no cooldown at all
        boolean isCooldownOver = cooldownSeconds <= 0 || System.currentTimeMillis() - lastShowMs > cooldownSeconds;

        // The counter is decremented on every call, even when the cooldown blocks the show, and is
        // refilled from COUNTER once it reaches zero. With COUNTER 3, the first call (0 to -1)
        // passes, the second and third calls fail, and the fourth passes again.
        boolean showCounterOver = --showCounter <= 0;
        if (showCounterOver) showCounter = counter;

        if (isCooldownOver && showCounterOver) {
            setLastShowMs(context, System.currentTimeMillis());
            return true;
        }

        return false;
    }

}
