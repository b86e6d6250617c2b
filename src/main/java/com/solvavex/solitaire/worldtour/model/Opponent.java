/*
 * Plain holder of an opponent's country, first and last name, and gender, which defaults to 0.
 */
package com.solvavex.solitaire.worldtour.model;

public class Opponent {

	int countryId;
	String firstName;
	String lastName;
	int gender = 0;
}
