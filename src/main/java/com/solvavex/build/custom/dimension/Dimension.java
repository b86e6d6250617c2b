/*
 * Base for one configurable entry in a DimensionId group: key names the entry within its group, id
 * holds the group's name, and subclasses supply hasValue and apply. putByDimensionId resolves a
 * group by name, calls apply with a SwrveResource on each of its entries, and passes the joined
 * apply results to Logger.d.
 */
package com.solvavex.build.custom.dimension;

import com.swrve.sdk.SwrveResource;

import java.util.HashMap;

import net.zenvevik.android.utils.Logger;

public abstract class Dimension {

    public static final HashMap<Enum, Dimension> sDimensionMap = new HashMap<>();

    String id; //unique identifier to group and aggregate different dimension keys
    Enum key = DimensionId.none;
    DimensionValidator validator = null;

    protected Dimension(Enum key) {
        this.key = key;
    }

    protected Dimension(String id, Enum key) {
        this.id = id;
        this.key = key;
    }

    public Dimension setValidator(DimensionValidator validator) {
        this.validator = validator;
        return this;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns false only when resId is not a DimensionId name, and in that case touches nothing;
     * otherwise it returns true. Only entries whose id equals resId are applied, which the
     * DimensionId constructors make true for every entry unless setId is called later.
     */
    public static boolean putByDimensionId(String resId, SwrveResource resource) {
        boolean result = true;
        StringBuilder sb = new StringBuilder();
        sb.append("resId ").append(resId);
        try {
            DimensionId dimensionId = DimensionId.valueOf(resId);
            for (Dimension d : dimensionId.getDimensions()) {
                if (d.getId().equals(resId)) {
                    sb.append(d.apply(resource));
                }
            }
        } catch (IllegalArgumentException e) {
            return false;
        }
        Logger.d(sb.toString());
        return result;
    }

    public Enum getKey() {
        return key;
    }

    public String name() {
        return key.name();
    }

    protected abstract boolean hasValue();

    protected abstract String apply(SwrveResource resource);

    @Override
    public String toString() {
        return id + " : " + key;
    }

    public String getId(){
        return id;
    }
}
