/* Stand-in for the AdWords conversion tracking SDK's AdWordsConversionReporter (com.google.ads.conversiontracking),
   written from this app's callers: the conversion reports it is given go nowhere (nothing is sent). */
package com.google.ads.conversiontracking;

import android.content.Context;

public final class AdWordsConversionReporter {

    public static void reportWithConversionId(Context context, String conversionId, String label, String value,
                                              boolean isRepeatable) {
    }
}
