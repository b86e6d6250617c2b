/*
 * Tests a value against a reference using a condition operator, and may throw rather than answer.
 */
package com.solvavex.mhcrosspromo.interfaces;

import com.solvavex.mhcrosspromo.models.conditions.ConditionParam;

/**
 * Param validator interface
 */
public interface IParamValidator {
    boolean isValid(Object objVal, ConditionParam.Operator operator, Object cmpVal) throws Exception;
}
