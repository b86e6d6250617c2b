/*
 * A string dimension whose value is a comma-separated list, optionally in square brackets. A
 * remote attribute replaces it only when the parsed elements differ and the validator, if one is
 * set, accepts them.
 */
package com.solvavex.build.custom.dimension;

import com.swrve.sdk.SwrveResource;

import java.util.Arrays;

import net.zenvevik.android.utils.Logger;

/**
 * Android
 * Solitaire
 * com.solvavex.build.custom.dimension.StringArrayDimension
 */

public class StringArrayDimension extends StringDimension {
    public StringArrayDimension(DimensionId id, Enum key) {
        super(id, key);
    }

    public StringArrayDimension(DimensionDef.StringKey key, String defaultValue) {
        super(key, defaultValue);
    }

    @Override
    protected String apply(SwrveResource params) {
        String attr = params.getAttributeAsString(getKey().name(), value);
        // A null attribute is handed to StringDimension.apply.
        if (attr == null) {
            return super.apply(params);
        }

        String[] a0 = fromString(value);
        String[] a1 = fromString(attr);
        // Parsed arrays are compared, so "[a,b]" and "a,b" count as equal, but spaces count: "a,
        // b" differs from "a,b".
        boolean equals = Arrays.equals(a0, a1);

        if (!equals) {
            // Each element goes to the validator, for example an EventValidator; on rejection the
            // old value stays and nothing is reported.
            if (validator == null || validator.validate((Object[]) a1)) {
                Logger.d("applying to String value " + value + " " + this);
                value = attr;
                return "[ " + key + " " + value + " ]\n";
            }
        }
        return "";
    }

    public String[] getArray() {
        return fromString(get());
    }

    private String[] fromString(String str) {
        if (str == null) {
            return null;
        }
        // Brackets anywhere in the string are removed, and an empty string yields a single empty
        // element.
        return str.replace("[", "").replace("]", "").split(",");
    }
}
