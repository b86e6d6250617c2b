/*
 * Combines conditions with logical AND: validate runs them in insertion order and stops at the
 * first false.
 */
package com.solvavex.build.custom.condition;

import com.solvavex.build.custom.NavigationContext;

import java.util.ArrayList;
import java.util.List;

public class ConditionSet extends Condition {

    List<Condition> conditionList = new ArrayList<>();

    @Override
    public boolean validate(NavigationContext context, Object value) {

        // An empty set rejects nothing and returns true; a null entry throws NullPointerException
        // here.
        for(Condition condition : conditionList){
            if(!condition.validate(context, value)){
                return false;
            }
        }

        return true;
    }

    public ConditionSet addCondition(Condition condition){
        conditionList.add(condition);
        return this;
    }

}
