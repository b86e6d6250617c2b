/*
 * Holds an integer setting that a Swrve resource attribute named after its key may override,
 * optionally clamped to a minimum and maximum. get returns the held value, or else the value of
 * the dimension that DimensionId maps this one to, or else zero.
 */
package com.solvavex.build.custom.dimension;

import com.swrve.sdk.SwrveResource;

import net.zenvevik.android.utils.Logger;

/**
 * Android
 * Solitaire
 * com.solvavex.build.custom.dimension.IntegerDimension
 */

public class IntegerDimension extends Dimension {

    Integer value;
    Integer minValue;
    Integer maxValue;

    /**
     * Leaves value null, so get falls back to getDefaultValue and apply logs an error and changes
     * nothing.
     */
    public IntegerDimension(DimensionId id, DimensionDef.IntegerKey key) {
        super(id.name(), key);
    }

    public IntegerDimension(DimensionDef.IntegerKey key, int defaultValue) {
        super(key);
        this.value = defaultValue;
    }

    public IntegerDimension(DimensionDef.IntegerKey key, int defaultValue, int min, int max) {
        super(key);
        this.value = defaultValue;
        this.minValue = min;
        this.maxValue = max;
    }

    public int get() {
        return hasValue() ? getValue() : getDefaultValue();
    }

    protected int getValue() {
        return value;
    }

    @Override
    protected String apply(SwrveResource params) {
        if (value == null) {
            Logger.e("trying to apply resource on a dimension without value");
            return "";
        }
        // The current value is passed as the fallback, so a missing attribute yields the same
        // number and nothing is applied.
        int attr = params.getAttributeAsInt(getKey().name(), value);
        if (attr != value) {
            Logger.d("applying Int value " + value + " " + this);
            // Clamping runs only when the attribute differs; with min 1 and max 5, an attribute of
            // 9 is stored as 5 and an attribute of -2 as 1.
            if (minValue != null) {
                attr = Math.max(minValue, attr);
            }
            if (maxValue != null) {
                attr = Math.min(maxValue, attr);
            }
            value = attr;
            // The returned line records the change for the caller; an empty string means nothing
            // was applied.
            return "[ " + key + " " + value + " ]\n";
        }
        return "";
    }

    @Override
    protected boolean hasValue() {
        return value != null;
    }

    @Override
    public String toString() {
        return super.toString() + " " + value + " ]";
    }

    /**
     * Reads the raw value of the dimension that DimensionId.getDimension maps this one to, or uses
     * 0 when that dimension is not an IntegerDimension.
     */
    protected Integer getDefaultValue() {
        Dimension p = DimensionId.getDimension(this);
        if (p instanceof IntegerDimension) {
            return ((IntegerDimension) p).getValue();
        }
        return 0;
    }
}
