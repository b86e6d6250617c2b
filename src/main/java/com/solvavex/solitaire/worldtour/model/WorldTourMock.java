package com.solvavex.solitaire.worldtour.model;

import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * the data.json of a world tour archive: the map slices of the archive's countries (2 per country) and their cities
 * <pre>
 * {"slices": [{"id": 1, "name": "France", "cities": [{"id": 1, "name": "Paris", "x": 0.62, "y": 0.41, "countryId": 76}, ...]},
 *             {"id": 2, "name": "France", "cities": [...]}, ...]}
 * </pre>
 * slice id is the global slice number (slice&lt;id&gt;.jpg), so country index = (id + 1) / 2 and zone = 2 - id % 2;
 * values given on a city itself win
 */
public class WorldTourMock {

	List<SliceInfo> slices;

	public WorldTourMock() {
		;
	}

	public static WorldTourMock fromJson(String json) {
		return new GsonBuilder().create().fromJson(json, WorldTourMock.class);
	}

	public List<CityInfo> getCityList() {
		List<CityInfo> cityList = new ArrayList<CityInfo>();
		if (slices == null) {
			return cityList;
		}
		for (SliceInfo slice : slices) {
			if (slice.cities == null) {
				continue;
			}
			for (CityInfo city : slice.cities) {
				if (slice.id != null) {
					int sliceId = slice.id.intValue();
					if (city.countryIndex == null) {
						city.countryIndex = (sliceId + 1) / 2;
					}
					if (city.zoneId == null) {
						city.zoneId = 2 - sliceId % 2;
					}
				}
				if (city.countryName == null) {
					city.countryName = slice.name;
				}
				cityList.add(city);
			}
		}
		Collections.sort(cityList, CityInfo.byId);
		return cityList;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		if (slices != null) {
			for (SliceInfo slice : slices) {
				sb.append(" slice ").append(slice.id).append(" ").append(slice.name)
						.append(": ").append(slice.cities != null ? slice.cities.length : 0).append(" cities");
			}
		}
		sb.append("}");
		return sb.toString();
	}
}
