/*
 * Base type for checks over a NavigationContext and a value; NO_CONDITION is one shared instance
 * that accepts everything.
 */
package com.solvavex.build.custom.condition;

import com.solvavex.build.custom.NavigationContext;
import com.solvavex.build.custom.Validator;

public abstract class Condition implements Validator<NavigationContext,Object> {

    public static final Condition NO_CONDITION = new TrueCondition();


}
