/*
 * Base validator whose validate accepts any arguments and returns true.
 */
package com.solvavex.build.custom.dimension;

public abstract class DimensionValidator {
    public boolean validate(Object... args) {
        return true;
    }
}
