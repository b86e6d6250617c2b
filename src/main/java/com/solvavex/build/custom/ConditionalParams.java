/*
 * Pairs an AttributeParams with an optional Condition that decides when it applies.
 */
package com.solvavex.build.custom;

import com.solvavex.build.custom.condition.Condition;

public class ConditionalParams {
    AttributeParams params;
    Condition condition;

    public ConditionalParams(AttributeParams params, Condition condition){
        this.params = params;
        this.condition = condition;
    }

    public ConditionalParams(AttributeParams params){
        this.params = params;
    }

    public AttributeParams getParams() {
        return params;
    }

    public Condition getCondition() {
        // A missing condition reads as the shared NO_CONDITION, whose validate returns true, so
        // callers never receive null.
        return condition == null ? Condition.NO_CONDITION : condition;
    }
}
