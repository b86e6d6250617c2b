/* Stand-in for the AdWords conversion tracking SDK's AdWordsConversionReporter (com.google.ads.conversiontracking),
   written from this app's callers: keeps every conversion report it is given (getReports()); nothing is sent. */
package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AdWordsConversionReporter {

    private static final List<Report> REPORTS = new ArrayList<Report>();

    public static void reportWithConversionId(Context context, String conversionId, String label, String value,
                                              boolean isRepeatable) {
        synchronized (REPORTS) {
            REPORTS.add(new Report(conversionId, label, value, isRepeatable, System.currentTimeMillis()));
        }
    }

    public static final class Report {

        public final String conversionId;
        public final String label;
        public final String value;
        public final boolean repeatable;
        public final long timeMillis;

        Report(String conversionId, String label, String value, boolean repeatable, long timeMillis) {
            this.conversionId = conversionId;
            this.label = label;
            this.value = value;
            this.repeatable = repeatable;
            this.timeMillis = timeMillis;
        }

        @Override
        public String toString() {
            return "Report{" + conversionId + "/" + label + ", value=" + value + ", repeatable=" + repeatable + "}";
        }
    }
}
