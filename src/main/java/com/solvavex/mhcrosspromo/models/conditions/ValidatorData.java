/*
 * Keeps a shared map from ConditionParam.Name to the player's current value; getInstance creates
 * it lazily, and ConditionParam.isValid reads from it.
 */
package com.solvavex.mhcrosspromo.models.conditions;

import java.util.HashMap;

public class ValidatorData {
	public static ValidatorData _instance = null;

	private HashMap<ConditionParam.Name, Object> data;

	public static ValidatorData getInstance() {
		if (_instance == null) {
			_instance = new ValidatorData();
		}

		return _instance;
	}

	public ValidatorData() {
		data = new HashMap<ConditionParam.Name, Object>();
	}

	public void set(ConditionParam.Name key, Object value) {
		data.put(key, value);
	}

	public Object get(ConditionParam.Name key) {
		return data.get(key);
	}

	/**
	 * Returns true for a key stored with a null value, even though ConditionParam still treats
	 * such a key as missing.
	 */
	public boolean has(ConditionParam.Name key) {
		return data.containsKey(key);
	}
}
