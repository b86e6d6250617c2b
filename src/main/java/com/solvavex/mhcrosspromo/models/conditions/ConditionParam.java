/*
 * Holds one leaf rule that compares a stored player value with a configured string. isValid reads
 * the value for name from the shared ValidatorData and returns false when none is stored.
 * Otherwise it passes the stored value, op and value to the validator built from name and returns
 * that validator's answer.
 */
package com.solvavex.mhcrosspromo.models.conditions;

import android.util.Log;

import com.solvavex.mhcrosspromo.interfaces.IConditionValidator;
import com.solvavex.mhcrosspromo.interfaces.IParamValidator;
import com.solvavex.mhcrosspromo.validators.IntegerValidator;

public class ConditionParam implements IConditionValidator {
	public ConditionParam() {}
	
	/**
	 * The name of the condition param.
	 */
	public Name name;
	
	/**
	 * The operator between the stored value of <code>name</code> and <code>value</code>.
	 */
	public Operator op;
	
	/**
	 * Generic value that can be either int, float, string. Is always a string. 
	 */
	public String value;
	
	/**
	 * Condition param name.
	 */
	public enum Name {
		paying_status("paying_status", IntegerValidator.class), 
		magic("magic", IntegerValidator.class),
		has_facebook("has_facebook", IntegerValidator.class),
		lifetime("lifetime", IntegerValidator.class),
		tournaments_played("tournaments_played", IntegerValidator.class),
		tournament_wins("tournament_wins", IntegerValidator.class),
		tournaments_lost("tournaments_lost", IntegerValidator.class),
		ai_level("ai_level", IntegerValidator.class),
		device_type("device_type", IntegerValidator.class),
		sdk_version("sdk_version", IntegerValidator.class),
		megasale_on("megasale_on", IntegerValidator.class);
		
		private String value;
		private Class objectClass;
		
		private Name(String value, Class objectClass) {
			this.value = value;
			this.objectClass = objectClass;
		}
		
		@Override
		public String toString() {
			return value;
		}
		
		/**
		 * Builds a fresh validator by reflection on each call; on failure it logs the error and
		 * returns null.
		 */
		public IParamValidator getValidator() {
			IParamValidator validator = null; 
			try {
				Object obj = objectClass.newInstance();
				validator = (IParamValidator)obj;
			}
			catch (Exception ex) {
				Log.e("MHXP", ex.getMessage());	
			}
			
			return validator;
			
		}
		
		/**
		 * Matching ignores case, so "Ai_Level" yields ai_level, while unknown or null text yields
		 * null.
		 */
		public static Name getEnum(String s) {
			for (Name v : values()) {
				if (v.toString().equalsIgnoreCase(s)) {
					return v;
				}
			}
			
			return null;
		}
	}
	
	public enum Operator {
		eq("="), 
		neq("<>"), 
		gt(">"), 
		lt("<"), 
		gte(">="), 
		lte("<="), 
		contains("c"), 
		not_contains("nc");
		
		private String value;
		
		private Operator(String value) {
			this.value = value;
		}
		
		@Override
		public String toString() {
			return value;
		}
		
		/**
		 * Matches the symbols, not the constant names: getEnum(">=") gives gte, getEnum("gte")
		 * gives null, and "C" gives contains.
		 */
		public static Operator getEnum(String s) {
			for (Operator v : values()) {
				if (v.toString().equalsIgnoreCase(s)) {
					return v;
				}
			}
			
			return null;
		}
	}
	
	@Override
	public boolean isValid() throws Exception {
		// A key that was never set, or was set to null, makes the check return false before any
		// validator is created.
		if (ValidatorData.getInstance().get(name) == null) {
			return false;
		}
		
		return name.getValidator().isValid(ValidatorData.getInstance().get(name), op, value);
	}
}
