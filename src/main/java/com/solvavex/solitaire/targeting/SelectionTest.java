/*
 * Runs a one-time selection experiment for each algorithm number taken from a remote dimension.
 * The first call for a given number stores an outcome in the selectionTest preferences file and
 * sends one analytics event, and later calls only log. Algorithm 0 turns the test off. The stored
 * value doubles as the done-marker: 1 for not selected and 2 for selected.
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

import net.zenvevik.android.utils.Logger;

public class SelectionTest {

    IntegerDimension SELECTION_ALGORITHM = new IntegerDimension(DimensionId.selection_test, DimensionDef.IntegerKey.selectionTestAlgorithm);

    SharedPreferencesHelper preferencesHelper;

    public SelectionTest(Context c) {

        // The anonymous subclass uses getFile() to name the preferences file.
        this.preferencesHelper = new SharedPreferencesHelper(c) {
            @Override
            public String getFile() {
                return "selectionTest";
            }
        };
    }

    private String getTestName() {
        // Reads the dimension on each call; for example, algorithm 3 gives the key select_test_3.
        return "select_test_" + SELECTION_ALGORITHM.get();
    }

    public void testSelection() {
        try {
            if (SELECTION_ALGORITHM.get() == 0) {
                Logger.d("no selection test");
            } else {
                int value = preferencesHelper.getSharedPrefs().getInt(getTestName(), 0);

                if (value == 0) {
                    boolean selected = false;
                    String label = "undefined";
                    // Odd numbers label the run timestamp and even ones random; a negative odd
                    // number yields -1 and keeps the label undefined.
                    switch (SELECTION_ALGORITHM.get() % 2) {
                        case 0: {
                            label = "random";
                            break;
                        }
                        case 1: {
                            label = "timestamp";
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    preferencesHelper.getSharedPrefs().edit().putInt(getTestName(), selected ? 2 : 1).apply();
                    // The event value mirrors the stored flag: 1 when selected, 0 otherwise.
                    GoogleAnalyticsHandler.track(EventDefinitions.Category.test, getTestName(), label, selected ? 1 : 0);
                    Logger.d("algo = " + SELECTION_ALGORITHM.get() + " label " + label + " selected " + selected);
                } else {
                    Logger.d("selection already performed for test " + SELECTION_ALGORITHM.get());
                }
            }
        } catch (Exception e) {
            AnalyticsHelper.logCrashlyticsException(e);
        }
    }
}
