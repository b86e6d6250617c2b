/*
 * Evaluates a tree of display rules. An OPERATOR node combines child Conditions and a PARAM node
 * combines ConditionParam leaves, both using the node's AND or OR operator.
 */
package com.solvavex.mhcrosspromo.models.conditions;

import android.util.Log;

import com.solvavex.mhcrosspromo.interfaces.IConditionValidator;

import java.util.ArrayList;

public class Condition implements IConditionValidator {
	public enum Type {
		OPERATOR,
		PARAM
	}

	public enum Operator {
		AND("AND"),
		OR("OR");

		private String value;

		private Operator(String value) {
			this.value = value;
		}

		@Override
		public String toString() {
			return value;
		}
	}

	public Type type;
	public Operator operator;
	public ArrayList<ConditionParam> params = new ArrayList<ConditionParam>();
	public ArrayList<Condition> conditions = new ArrayList<Condition>();

	/**
	 * Any type other than OPERATOR or PARAM, including null, gives false.
	 */
	public boolean isValid() throws Exception {
		if (type == Type.OPERATOR) {
			return isValid(conditions);
		}
		else if (type == Type.PARAM) {
			return isValid(params);
		}

		return false;
	}

	/**
	 * An empty list, a null element, a null operator or a thrown exception all give false. OR
	 * returns true at the first valid entry. AND returns false at the first invalid entry and true
	 * once the count reaches the size, so three passing params give a count of 3.
	 */
	private boolean isValid(ArrayList<? extends IConditionValidator> conditions) {
		try {
			int successCounter = 0;
			for (IConditionValidator condition : conditions) {
				if (condition == null) {
					return false;
				}

				if (operator == Operator.OR) {
					if (condition.isValid()) {
						return true;
					}
				}
				else if (operator == Operator.AND){
					if (condition.isValid()) {
						successCounter++;
						if (successCounter == conditions.size()) {
							return true;
						}
					}
					else {
						return false;
					}
				}
			}
		}
		catch (Exception ex) {
			Log.e("MHXP", "Error: " + ex.getMessage());
		}

		return false;
	}
}
