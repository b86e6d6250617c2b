/*
 * Keeps one cooldown per instance as an absolute end timestamp in milliseconds. The timestamp is
 * stored under prefName plus "_end" in the preferences file fileName. The start methods compute
 * and save the end time, and isExpired compares it with the current clock.
 */
package com.solvavex.solitaire.helpers.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.TimeUnit;

public class CooldownHelper {

    public static final long COOLDOWN_DAY = TimeUnit.DAYS.toMillis(1);
    public static final long COOLDOWN_WEEK = TimeUnit.DAYS.toMillis(7);
    private final String fileName;
    private final String prefName;

    public CooldownHelper(String fileName, String prefName) {
        this.fileName = fileName;
        this.prefName = prefName;
    }

    public void startAtDateTs(Context c, long startTs, long durationMs) {
        setEndTime(c, startTs + durationMs);
    }

    public void start(Context c, long durationMs) {
        setEndTime(c, System.currentTimeMillis() + durationMs);
    }

    public void start(Context c) {
        start(c, COOLDOWN_DAY);
    }

    /**
     * The check is strictly later than the end time. An instance that was never started reads an
     * end of 0 and so is already expired.
     */
    public boolean isExpired(Context c) {
        long end = getEndTime(c);
        return System.currentTimeMillis() > end;
    }

    public long getEndTime(Context c) {
        SharedPreferences sp = c.getSharedPreferences(fileName, 0);
        return sp.getLong(prefName.concat("_end"), 0);
    }

    private void setEndTime(Context c, long startTime) {
        SharedPreferences sp = c.getSharedPreferences(fileName, 0);
        sp.edit().putLong(prefName.concat("_end"), startTime).apply();
    }

    /**
     * Sets the end to the current time, so isExpired turns true as soon as the clock moves past
     * this millisecond.
     */
    public void clear(Context context) {
        setEndTime(context, System.currentTimeMillis());
    }
}
