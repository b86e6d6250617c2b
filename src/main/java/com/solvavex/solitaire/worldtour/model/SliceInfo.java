/*
 * Holder of a slice id, a name and its cities, with no behavior.
 */
package com.solvavex.solitaire.worldtour.model;

public class SliceInfo {

	Long id;
	String name;
	CityInfo[] cities;
	
	public SliceInfo() {
		;
	}
}
