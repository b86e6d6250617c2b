/*
 * Checks an Integer parameter value against a comparison given as text, leaving the operator check
 * to Utils.compareParam.
 */
package com.solvavex.mhcrosspromo.validators;

import com.solvavex.mhcrosspromo.helpers.Utils;
import com.solvavex.mhcrosspromo.interfaces.IParamValidator;
import com.solvavex.mhcrosspromo.models.conditions.ConditionParam;

public class IntegerValidator implements IParamValidator {
	
	@Override
	public boolean isValid(Object objectVal, ConditionParam.Operator operator, Object objectCompare) throws Exception  {
		
		Integer curVal = (Integer) objectVal;
		// Non-numeric text such as "5a", or null, throws NumberFormatException, which propagates
		// to the caller, as does a ClassCastException from a non-Integer value.
		Integer cmpVal = Integer.parseInt((String) objectCompare);
		
		return Utils.compareParam(curVal, operator, cmpVal);
	}
}
