/*
 * Collects first and last names per gender for one country and builds random full names from them.
 * Names given with a gender other than male or female are dropped. getRandomName returns an empty
 * string until the country id is positive and each of the four lists holds more than MIN_SIZE
 * names.
 */
package com.solvavex.solitaire.worldtour.model;

import java.util.ArrayList;
import java.util.List;

public class OpponentRegister {

	public static final int GENDER_MALE = 1;
	public static final int GENDER_FEMALE = 2;
	public static final int MIN_SIZE = 10;
	
	int countryId = -1;
	final List<String> maleFirstNameList = new ArrayList<String>();
	final List<String> femaleFirstNameList = new ArrayList<String>();
	final List<String> maleLastNameList = new ArrayList<String>();
	final List<String> femaleLastNameList = new ArrayList<String>();
	
	public OpponentRegister(int countryId) {
		this.countryId = countryId;
	}
	
	public boolean hasData() {
		// The test is strictly greater than MIN_SIZE: ten names in a list is not enough, eleven
		// is.
		return countryId > 0 && maleFirstNameList.size() > MIN_SIZE && femaleFirstNameList.size() > MIN_SIZE &&
				femaleLastNameList.size() > MIN_SIZE && maleLastNameList.size() > MIN_SIZE;
	}
	
	public void addFirstName(int gender, String name) {
		if (gender == GENDER_MALE) {
			maleFirstNameList.add(name);
		} else if (gender == GENDER_FEMALE) {
			femaleFirstNameList.add(name);
		}
	}
	
	public void addLastName(int gender, String name) {
		if (gender == GENDER_MALE) {
			maleLastNameList.add(name);
		} else if (gender == GENDER_FEMALE) {
			femaleLastNameList.add(name);
		}
	}
	
	/**
	 * pick random first name based on gender and append to a random last name.
	 */
	public String getRandomName(int gender) {
		String result = "";
		if (hasData()) {
			// Any gender other than male, including 0, draws from the female lists.
			List<String> fn = gender == GENDER_MALE ? maleFirstNameList : femaleFirstNameList;
			List<String> ln = gender == GENDER_MALE ? maleLastNameList : femaleLastNameList;
			
			result = getRandomValue(fn) +" "+ getRandomValue(ln);
		}
		return result;
	}
	
	private String getRandomValue(List<String> names) {
		// Math.random is in [0,1), so with 12 names the index runs from 0 to 11; the clamps below
		// only guard the edges.
		int index = (int)(Math.random() * names.size());
		index = index < 0 ? 0 : index;
		index = index >= names.size() ? names.size() - 1 : index;
		return names.get(index);
	}
}
