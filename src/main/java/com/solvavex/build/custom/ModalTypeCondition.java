/*
 * Condition whose validate returns false for every context and value.
 */
package com.solvavex.build.custom;

import com.solvavex.build.custom.condition.Condition;

public class ModalTypeCondition extends Condition {
    @Override
    public boolean validate(NavigationContext context, Object value) {
        return false;
    }
}
