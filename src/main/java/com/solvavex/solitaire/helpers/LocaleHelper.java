/*
 * Tests whether the current configuration locale's language contains the given code as a
 * substring; an empty language or code gives false.
 */
package com.solvavex.solitaire.helpers;

import android.content.Context;
import android.text.TextUtils;

public class LocaleHelper {
    public static boolean isLocale(Context context, String localeCode) {
        String localeLanguage = context.getResources().getConfiguration().locale.getLanguage();
        return !TextUtils.isEmpty(localeLanguage) && !TextUtils.isEmpty(localeCode) && localeLanguage.contains(localeCode);
    }
}
