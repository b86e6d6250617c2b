/*
 * Reports tournament wins to analytics at most once per engagement batch, using a preferences file
 * named echoTourney to remember which batches were already reported. The batch number comes from a
 * remote dimension, while the paying status is read once at construction and replaces the
 * non_payer default.
 */
package com.solvavex.solitaire.targeting;

import android.content.Context;

import com.solvavex.build.custom.dimension.DimensionDef;
import com.solvavex.build.custom.dimension.DimensionId;
import com.solvavex.build.custom.dimension.IntegerDimension;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.helpers.persistence.SharedPreferencesHelper;
import com.solvavex.solitaire.magic.MagicHelper;

import net.zenvevik.android.utils.Logger;

public class EchoTourney {
    private static final IntegerDimension ENGAGEMENT_BATCH = new IntegerDimension(DimensionId.nonPayerEngagement, DimensionDef.IntegerKey.batch);
    EventDefinitions.PayingStatus payingStatus = EventDefinitions.PayingStatus.non_payer;
    private final SharedPreferencesHelper preferencesHelper;

    /**
     * This is the enum constant's name, so the keys look like batch_3.
     */
    private static final String KEY_BATCH = DimensionDef.IntegerKey.batch.name();

    public EchoTourney(Context c) {
        this.preferencesHelper = new SharedPreferencesHelper(c, "echoTourney");
        payingStatus = MagicHelper.getStatus(c);
    }

    private String getKeyBatch(int batch) {
        return (KEY_BATCH + "_" + batch);
    }

    public void echo(int wins) {
        try {
            int batch = ENGAGEMENT_BATCH.get();
            int batchValue = preferencesHelper.getSharedPrefs().getInt(getKeyBatch(batch), 0);
            Logger.d("batch " + batch + " value " + batchValue);

            // Batches of 0 or less are skipped, and a stored non-zero value means this batch was
            // reported before, so nothing is sent again.
            if (batch > 0 && batchValue == 0) {
                preferencesHelper.getSharedPrefs().edit().putInt(getKeyBatch(batch), batchValue + 1).apply();
                GoogleAnalyticsHandler.trackTrouneyWins(payingStatus, batch, wins);
            }
        } catch (Exception e) {
            AnalyticsHelper.logCrashlyticsException(e);
        }
    }
}
