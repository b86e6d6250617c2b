/*
 * Holds a player's world tour progress: city info keyed by city id, the user level, the highest
 * level reached, an archive count and an id string. Incoming cities pass through addCityInfo,
 * which merges them into a stored city or stores a new one and reports whether progress changed.
 * applyProgress collects the cities that changed, while addCityInfos ignores the result.
 * updateProgress raises userLevel from the star counts, and clearProgress resets the level and the
 * stars.
 */
package com.solvavex.solitaire.worldtour.model;

import com.solvavex.build.Assert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * contains the data the user set in his current world tour <br>
 * this data is combined with cityData to auto-generate player map
 */
public class WorldTourPlayerInfo {
    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public Integer getMaxArchives() {
        return maxArchives;
    }

    public void setMaxArchives(Integer maxArchives) {
        this.maxArchives = maxArchives;
    }

    public Integer getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(Integer userLevel) {
        this.userLevel = userLevel;
    }

    /**
     * Keyed by CityInfo.id. getCityMap returns this map itself, so a caller's edits change the
     * player's data.
     */
    private Map<Integer, CityInfo> cityMap = new HashMap<Integer, CityInfo>();

    public Map<Integer, CityInfo> getCityMap() {
        return cityMap;
    }

    Integer maxLevel = 0; // max level attained
    Integer maxArchives = 0;
    Integer userLevel = 1;

    String facebookId;

    public Integer getMaxLevel() {
        return maxLevel;
    }

    public void setMaxLevel(Integer maxLevel) {
        this.maxLevel = maxLevel;
    }

    public boolean hasCities() {
        return cityMap != null && cityMap.size() > 0;
    }

    /**
     * only applied for newCity if it contains any info
     */
    public boolean addCityInfo(Integer id, CityInfo newCity) {
        // The lookup and the store both use newCity.id; the id argument is only checked to be
        // non-null. The result is true when a stored city's merge reports a change, or when a new
        // city has more than zero stars. A new city with null or zero stars is still stored but
        // gives false. A null newCity stores nothing.
        boolean update = false;
        if (newCity != null) {
            Assert.True(id != null, " trying to update without an id ");
            CityInfo city = cityMap.get(newCity.id);
            if (city != null) {
                update = city.merge(newCity);
            } else {
                // new city, have stars?
                if (newCity.stars != null && newCity.stars > 0) {
                    update = true;
                } else {
                    update = false;
                }
                cityMap.put(newCity.id, newCity);
            }
        }
        return update;
    }

    /**
     * 
     * @returns: the cities whose progress was updated
     */
    public List<CityInfo> applyProgress(Map<Integer, CityInfo> city) {
        // For cities that were already known, the list gets the incoming object, not the stored
        // one it was merged into.
        List<CityInfo> cities = new ArrayList<CityInfo>();
        for (CityInfo cityInfo : city.values()) {
            if (addCityInfo(cityInfo.id, cityInfo)) {
                cities.add(cityInfo);
            }
        }
        return cities;
    }

    public void addCityInfos(List<CityInfo> preloaded) {
        for (CityInfo cityInfo : preloaded) {
            addCityInfo(cityInfo.id, cityInfo);
        }
    }

    /**
     * maxLevel, maxArchives and cities with null stars are left untouched.
     */
    public void clearProgress() {
        userLevel = 1;
        for (CityInfo cityInfo : cityMap.values()) {
            if (cityInfo != null && cityInfo.stars != null && cityInfo.stars > 0) {
                cityInfo.stars = 0;
            }
        }

    }

    /**
     * goes through the cities, sets the userLevel to the highest city they have stars for
     */
    public void updateProgress() {
        // Example: stars on cities 1, 2 and 5 with userLevel 3 give 5. With no starred city
        // userLevel stays as it was, because Math.max never lowers it.
        int trueUserLevel = 0;
        for (CityInfo cityInfo : cityMap.values()) {
            if (cityInfo.hasProgress() && cityInfo.stars > 0) {
                if (cityInfo.id > trueUserLevel) {
                    trueUserLevel = cityInfo.id;
                }
            }
        }
        userLevel = Math.max(userLevel, trueUserLevel);

    }
}
