/*
 * Picks display text for a DimensionId in the device language. It tries a non-empty
 * StringDimension whose locale key prefixes the language code, then the English entry, and then
 * the Android string resource the id points to.
 */
package com.solvavex.build.custom.dimension;

import android.content.Context;
import android.text.TextUtils;

/**
 * Android
 * Solitaire
 * com.solvavex.build.custom.dimension.LocalizedStringDimension
 */

public class LocalizedStringDimension {

    DimensionId dimensionId;

    public LocalizedStringDimension(DimensionId dimensionId) {
        this.dimensionId = dimensionId;
    }

    public String get(Context context) {
        if (dimensionId == null) {
            return "";
        }
        // Reads the configuration's locale field; a null language skips the remote strings
        // entirely.
        String language = context.getResources().getConfiguration().locale.getLanguage();
        if (language == null) {
            return context.getString(dimensionId.getResId());
        }
        StringDimension english = null;
        for (Dimension dimension : dimensionId.getDimensions()) {
            if (dimension instanceof StringDimension
                    && dimension.getKey() instanceof DimensionDef.StringKey
                    && DimensionDef.LocaleKeys.contains(dimension.getKey())) {
                String key = ((DimensionDef.StringKey) dimension.getKey()).getValue();
                StringDimension localizedString = (StringDimension) dimension;
                // Matching is by prefix, so the language "en" matches the key "en"; an entry that
                // matches but has empty text falls through to English or the resource.
                if (language.startsWith(key)) {
                    String result = getEscaped(localizedString);
                    if (!TextUtils.isEmpty(result)) {
                        return result;
                    }
                }
                // English is remembered during the same pass, even when it is not the device
                // language, so it can serve as the fallback.
                if ("en".equals(key)) {
                    english = localizedString;
                }
            }
        }
        if (english != null) {
            String result = getEscaped(english);
            if (!TextUtils.isEmpty(result)) {
                return result;
            }
        }
        // Reached when no locale entry yields non-empty text, including when the English entry is
        // empty.
        return context.getString(dimensionId.getResId());
    }

    private String getEscaped(StringDimension hostLocale) {
        return hostLocale.get()
                .replaceAll("\\\\n", "\\\n") // turn a literal "\n" into a newline
                .replaceAll("\\\\t", "\\\t") // turn a literal "\t" into a tab
                ;
    }
}
