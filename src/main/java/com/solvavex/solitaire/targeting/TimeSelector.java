/*
 * Selects when the current time lies near the time of day of any given moment, with each stamp in
 * Unix seconds compared to now by their distance modulo one day.
 */
package com.solvavex.solitaire.targeting;

import com.solvavex.build.custom.dimension.DimensionDef;
import com.solvavex.build.custom.dimension.DimensionId;
import com.solvavex.build.custom.dimension.IntegerDimension;

import java.util.concurrent.TimeUnit;

import net.zenvevik.android.utils.Logger;

public class TimeSelector implements ISelection {

    public static final IntegerDimension SELECTION_INTERVAL = new IntegerDimension(DimensionId.selection_test, DimensionDef.IntegerKey.selectionIntervalSeconds);
    /**
     * The field initializer runs before the constructor body, so the two-argument constructor
     * overrides this dimension value.
     */
    long deltaMilis = SELECTION_INTERVAL.get();
    long[] selectionTimeStampsSeconds;

    public TimeSelector(long[] timeStampsSecs) {
        this.selectionTimeStampsSeconds = timeStampsSecs;
    }

    public TimeSelector(long[] moments, long deltaMilis) {
        this.selectionTimeStampsSeconds = moments;
        this.deltaMilis = deltaMilis;
    }

    @Override
    public boolean select() {
        long utc = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());

        if (selectionTimeStampsSeconds != null) {
            for (long selectionTime : selectionTimeStampsSeconds) {
                long delta = Math.abs(utc - selectionTime);
                // For example, now at 90,000 s after a stamp gives 90000 % 86400 = 3600, which
                // selects only if deltaMilis exceeds 3600.
                if ((delta % TimeUnit.DAYS.toSeconds(1)) < deltaMilis) {
                    Logger.d("selected on " + selectionTime);

                    return true;
                } else {
                    Logger.d("not selected: " + ((delta % TimeUnit.DAYS.toSeconds(1))) + " seconds difference ");
                }
            }

            // The first matching stamp wins, and an empty array never selects.
            return false;
        } else {
            Logger.d("not selected: no time stamps provided ");
            return false;
        }

    }
}
