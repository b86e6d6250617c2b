/*
 * Holds a string setting that a Swrve resource attribute named after its key may replace, with
 * apply returning a one-line change record or an empty string. get returns the held value, or else
 * the value of the dimension that DimensionId maps this one to, or else an empty string.
 */
package com.solvavex.build.custom.dimension;

import com.swrve.sdk.SwrveResource;

import net.zenvevik.android.utils.Logger;

/**
 * Android
 * Solitaire
 * com.solvavex.build.custom.dimension.StringDimension
 */

public class StringDimension extends Dimension {

    String value;

    /**
     * Leaves value null, so get uses the mapped default and apply logs an error until a value is
     * set.
     */
    public StringDimension(DimensionId id, Enum key) {
        super(id.name(), key);
    }

    public StringDimension(DimensionDef.StringKey key, String defaultValue) {
        super(key);
        this.value = defaultValue;
    }

    @Override
    protected String apply(SwrveResource params) {
        if (value == null) {
            Logger.e("trying to apply resource on a dimension without value");
            return "";
        }
        // The held value is the fallback, so an absent attribute compares equal and leaves the
        // value unchanged.
        String attr = params.getAttributeAsString(getKey().name(), value);
        if (!value.equals(attr)) {
            Logger.d("applying String value " + value + " " + this);
            value = attr;
            return "[ " + key + " " + value + " ]\n";
        }

        return "";
    }

    public String get() {
        return hasValue() ? getValue() : getDefaultValue();
    }

    protected String getValue() {
        return value;
    }

    /**
     * Reads the mapped dimension's raw value, which may itself be null; returns empty when the
     * mapping is not a StringDimension.
     */
    protected String getDefaultValue() {
        Dimension p = DimensionId.getDimension(this);
        if (p instanceof StringDimension) {
            return ((StringDimension) p).getValue();
        }
        return "";
    }

    @Override
    protected boolean hasValue() {
        return value != null;
    }
}
