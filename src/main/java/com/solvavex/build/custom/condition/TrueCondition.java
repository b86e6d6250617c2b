/*
 * Condition that accepts every context and value; Condition.NO_CONDITION is an instance of it.
 */
package com.solvavex.build.custom.condition;

import com.solvavex.build.custom.NavigationContext;

public class TrueCondition extends Condition {
    @Override
    public boolean validate(NavigationContext context, Object value) {
        return true;
    }
}
