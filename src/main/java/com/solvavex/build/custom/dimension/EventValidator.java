/*
 * Accepts a list of values only when each non-blank one, after trimming, is the name of a
 * NavDef.Event constant; any failure is logged and rejects the whole list.
 */
package com.solvavex.build.custom.dimension;

import android.text.TextUtils;

import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.navigation.NavDef;

/**
 * Android
 * Solitaire
 * com.solvavex.build.custom.dimension.EventValidator
 */

public class EventValidator extends DimensionValidator {
    @Override
    public boolean validate(Object... values) {
        if (values != null) {
            for (Object v : values) {
                try {
                    // A null element makes toString throw, and the catch turns that into a logged
                    // rejection; blank strings are skipped and pass.
                    String value = v.toString().trim();
                    if (!TextUtils.isEmpty(value)) {
                        // throws if the value is not a known event
                        NavDef.Event.valueOf(value);
                    }
                } catch (Exception e) {
                    AnalyticsHelper.logCrashlyticsException(e);
                    return false;
                }
            }
            return true;
        }
        // A null array is rejected, while an empty array passes.
        return false;
    }
}
