package com.solvavex.build.custom;

/**
 * Standardized interface to access all validators.
 * @param <Context> data structure required to resolve condition
 */
public interface Validator<Context, Input> {
    /**
     * Condition fixes Context to NavigationContext and Input to Object.
     */
    boolean validate(Context context, Input input);
}
