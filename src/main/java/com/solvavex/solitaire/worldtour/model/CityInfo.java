/*
 * City record whose fields are boxed and nullable, so null means unknown. merge copies every
 * non-null field from a record with the same id, keeps the higher star count and reports whether
 * stars went up. The byId comparator orders records by id, treating null as -1, and getSliceIndex
 * turns a country index and zone into a slice position.
 */
package com.solvavex.solitaire.worldtour.model;

import com.solvavex.build.Assert;

import java.util.Comparator;

public class CityInfo {

	/**
	 * Null ids sort as -1, ahead of every non-negative id.
	 */
	public static final Comparator<CityInfo> byId = new Comparator<CityInfo>() {
		@Override
		public int compare(CityInfo city1, CityInfo city2) {
			int id1 = city1.id == null ? -1 : city1.id;
			int id2 = city2.id == null ? -1 : city2.id;
			return id1 - id2;
		}
	};

	public Integer id;
	public String name;
	public Float x;
	public Float y;
	public Integer stars;
	/**
	 * sync starts at 0 under every constructor; stars starts at 0 only through the single-id
	 * constructor, and other fields stay null until set.
	 */
	public Integer sync = 0;
	public Integer countryIndex;
	public Integer countryId;
	public String countryName;
	public Integer zoneId;

	
	public CityInfo() {
		;
	}

	public CityInfo(int id) {
		this.id = id;
		stars = 0;
	}
	
	public CityInfo(int id, int stars) {
		this.id = id;
		this.stars = stars;
	}
	
	/**
	 * Stores name as countryName, not as name, and leaves id null.
	 */
	public CityInfo(int countryIndex, String name, int zoneId) {
		this.countryIndex = countryIndex;
		this.countryName = name;
		this.zoneId = zoneId;
	}
	
	public boolean merge(CityInfo info) {
		boolean progressUpdated = false;
		// Requires matching, non-null ids; this record's own id is dereferenced, so it must be set
		// before merging.
		Assert.True(id.equals(info.id) && info.id != null, "attempting to merge city id "+id+" with "+info.id);
		
		if (info.name != null) {
			name = info.name;
		}
		if (info.x != null) {
			x = info.x;
		}
		if (info.y != null) {
			y = info.y;
		}
		// Stars only grow: own 2 with incoming 3 gives 3 and true, while incoming 1 keeps 2 and
		// returns false. When own stars is null, any positive incoming count counts as progress.
		if (info.stars != null) {
			if (stars != null) {
				progressUpdated = info.stars > stars ? true : false;
				stars = Math.max(stars, info.stars);
			} else {
				stars = info.stars;
				progressUpdated = info.stars > 0 ? true : false;
			}
		}
		// sync is copied whenever present, so a merge can lower it.
		if (info.sync != null) {
			sync = info.sync;
		}
		if (info.countryIndex != null) {
			countryIndex  = info.countryIndex;
		}
		if (info.countryId != null) {
			countryId = info.countryId;
		}
		if (info.countryName != null) {
			countryName = info.countryName;
		}
		if (info.zoneId != null) {
			zoneId = info.zoneId;
		}
		return progressUpdated;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		if (id != null) {
			sb.append(" id: ").append(id);
		}
		if (name != null) {
			sb.append(" name: ").append(name);
		}
		if (x != null) {
			sb.append(" x: ").append(x);
		}
		if (y != null) {
			sb.append(" y:").append(y);
		}
		// Zero stars are left out of the string, the same as null.
		if (stars != null && stars > 0) {
			sb.append(" stars:").append(stars);
		}
		sb.append("}");
		return sb.toString();
	}

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Float getX() {
		return x;
	}

	public Float getY() {
		return y;
	}

	public Integer getStars() {
		return stars;
	}

	public Integer getSync() {
		return sync;
	}

	public Integer getCountryIndex() {
		return countryIndex;
	}

	public String getCountryName() {
		return countryName;
	}

	public Integer getZoneId() {
		return zoneId;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setX(Float x) {
		this.x = x;
	}

	public void setY(Float y) {
		this.y = y;
	}

	public void setStars(Integer stars) {
		this.stars = stars;
	}

	public void setSync(Integer sync) {
		this.sync = sync;
	}

	public void setCountryIndex(Integer countryIndex) {
		this.countryIndex = countryIndex;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public void setZoneId(Integer zoneId) {
		this.zoneId = zoneId;
	}

	public Integer getCountryId() {
		return countryId;
	}

	public void setCountryId(Integer countryId) {
		this.countryId = countryId;
	}

	/**
	 * True once stars is non-null, even when it is 0.
	 */
	public boolean hasProgress() {
		return this.stars != null;
	}
	
	public int getSliceIndex() {
		// Two slices per country, one per zone: countryIndex 3 and zoneId 2 give 2*2+2-1 = 5. Both
		// fields must be set, or unboxing null throws.
		return 2 * (this.countryIndex - 1) + this.zoneId - 1;
	}
}
