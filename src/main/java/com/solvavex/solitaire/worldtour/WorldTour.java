/*
 * Tracks the player's progress through a tour of cities grouped into countries: it loads cached
 * progress from a local database, decides which cities and countries are open, and records tourney
 * wins. Game results arrive over the global event bus, so the constructor registers the instance
 * and onDestroy must unregister it. A win updates the in-memory user level, writes the city to the
 * database, sends it to the server and updates win/loss counters kept in shared preferences. Most
 * lookups read the city map held in the shared WorldTourPlayerInfo, so their answers depend on
 * what the database or server last put there.
 */
package com.solvavex.solitaire.worldtour;

import android.content.Context;
import android.text.TextUtils;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.async.IOnFinish;
import com.solvavex.build.Assert;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.build.custom.dimension.DimensionDef;
import com.solvavex.build.custom.dimension.DimensionId;
import com.solvavex.build.custom.dimension.IntegerDimension;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.game.events.GameResultEvent;
import com.solvavex.solitaire.helpers.LocaleHelper;
import com.solvavex.solitaire.helpers.persistence.SharedPreferencesHelper;
import com.solvavex.solitaire.models.Player;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.tourney.TourneyHelper;
import com.solvavex.solitaire.worldtour.model.CityInfo;
import com.solvavex.solitaire.worldtour.model.Slice;
import com.solvavex.solitaire.worldtour.model.WorldTourPlayerInfo;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.zenvevik.android.utils.Logger;

public class WorldTour
{
	/**
	 * Layout constants: each archive holds 2 countries, and each country holds 15 cities, so city
	 * ids for country n run from (n-1)*15+1 to n*15.
	 */
	public static final int COUNTRIES_PER_ARCHIVE = 2;
	public static final int SLICES_PER_COUNTRY = 2;
	public static final int MIN_EXTRA_COUNTRIES_DOWNLOAD = 2;
	public static final int CITY_COUNT_PER_COUNTRY = 15;

	/**
	 * Remotely configured integers read through get() at each use; the stars minimum gates entry
	 * to the next country and the two rollout values feed isAvailable.
	 */
	public static final IntegerDimension MIN_STARS_PER_COUNTRY = new IntegerDimension(DimensionId.world_tour,
			DimensionDef.IntegerKey.minStarsPerCountry);
	public static final IntegerDimension MIN_AVATARS = new IntegerDimension(DimensionId.wtOpponents,
			DimensionDef.IntegerKey.minCountryOpps);
	public static final IntegerDimension SELECTION = new IntegerDimension(DimensionId.rollout_world_tour,
			DimensionDef.IntegerKey.selection_value);
	public static final IntegerDimension ROLLOUT_STAGE = new IntegerDimension(DimensionId.rollout_stages,
			DimensionDef.IntegerKey.world_tour_stage);
	WorldTourDbHelper dbHelper;
	Context context;
	User user;
	TourneyHelper tourneyHelper;
	private final WorldTourApiHelper apiHelper;
	private WorldTourArchiveHandler archiveHandler;
	/**
	 * Only set and returned here through setSliceList and getSliceList; nothing in this class
	 * reads it.
	 */
	private List<Slice> sliceList;
	WorldTourPlayerInfo worldTourPlayerInfo;
	private SharedPreferencesHelper sharedPrefs;
	private OpponentHelper opponentHelper;

	public WorldTour(Context context, User user, TourneyHelper tourneyHelper)
	{
		this.context = context;
		GlobalEventBus.get().register(this);
		dbHelper = new WorldTourDbHelper(context);
		this.user = user;
		this.tourneyHelper = tourneyHelper;
		apiHelper = new WorldTourApiHelper();
		archiveHandler = new WorldTourArchiveHandler(context, this);
		worldTourPlayerInfo = new WorldTourPlayerInfo();
		sharedPrefs = new SharedPreferencesHelper(context, "world_tour_prefs");
		// The opponent helper exists only when generated opponents are enabled, so every use of it
		// goes through randomNamesAvailable first.
		if (Config.enabled(FeatureDef.FT_WORLD_TOUR_GENERATED_OPPONENT))
		{		
			opponentHelper = new OpponentHelper(context);
			opponentHelper.init();
		}
		

		//Look for stored progress in database
		dbHelper.getAllDescription(worldTourPlayerInfo);
	}

	/**
	 * Gives each player from another country a random local name when one is returned and moves
	 * the player into countryId; players already in countryId keep their name.
	 */
	public void paintOpponents(List<Player> players, int countryId)
	{
		// Returns early when the feature is off, the helper is missing or the country has no
		// names, which also keeps the null helper from being used.
		if (!randomNamesAvailable(countryId))
		{
			Logger.d("no random names available for id " + countryId);
			return;
		}

		if (players == null || players.size() == 0)
		{
			Logger.d("no  players given ");
			return;
		}

		for (Player player : players)
		{
			Logger.d("player " + player);
			String name = opponentHelper.getRandomName(countryId, player.getGender());
			if (player.getCountry() == countryId)
			{
				Logger.d(" not painting opponent " + player);
				continue;
			}
			if (!TextUtils.isEmpty(name))
			{
				player.setName(name);
			}
			player.setCountry(countryId);
						
			Logger.d(" painted player " + player);

		}
	}

	/**
	 * Reloads progress for the current user into the shared info object, then lets it recompute
	 * its derived progress.
	 */
	public void refreshProgress()
	{
		dbHelper.getAllProgress(user.getFacebookId(), 2, worldTourPlayerInfo);
		worldTourPlayerInfo.updateProgress();
	}

	public WorldTourPlayerInfo getPlayerInfo()
	{
		return worldTourPlayerInfo;
	}

	public WorldTourDbHelper getDbHelper()
	{
		return dbHelper;
	}

	public WorldTourApiHelper getApiHelper()
	{
		return apiHelper;
	}

	/**
	 * Unregistering can throw, for example if registration never happened; the error is only
	 * logged so teardown continues.
	 */
	public void onDestroy()
	{
		try
		{
			GlobalEventBus.get().unregister(this);
		}
		catch (Exception e)
		{
			AnalyticsHelper.logCrashlyticsException(e);
		}
	}

	@Subscribe
	public void onGameEvent(GameResultEvent gre)
	{
		// A WON4K result marks the stars for that round on the tourney before any win is handled.
		if (gre.getGameStatus() == GameResultEvent.GameStatus.WON4K)
		{
			gre.getTourney().setStarsForRound(gre.getRound(), true);
		}
		// A selected city above 0 means the game belongs to a world tour tourney; otherwise wins
		// and losses are ignored here.
		if (tourneyHelper.getSelectedCity() > 0)
		{
			if (gre.isTourneyWin())
			{
				onTourneyWin(tourneyHelper.getSelectedCity(), gre.getTourney().getStarsCount());
			}
			else if (gre.isTourneyEnd())
			{
				onTourneyLost();
			}
		}
	}

	private void onTourneyLost()
	{
		setLostCount(getLostCount() + 1);
	}

	/**
	 * Records a tourney win in cityId: computes the level reached, stores the city's stars locally
	 * and on the server, and updates analytics counters. Example: city 15 won with 3 stars, stored
	 * 1, gives a delta of 2; the level moves to 16 only if isCountryUnlocked(16, 2) allows it,
	 * else it stays at 15.
	 */
	public void onTourneyWin(final int cityId, int starsCount)
	{
		final List<CityInfo> cityInfoList = new ArrayList<CityInfo>();
		final CityInfo cityInfo = new CityInfo(cityId);
		cityInfo.stars = starsCount;
		cityInfoList.add(cityInfo);
		CityInfo storedCity = worldTourPlayerInfo.getCityMap().get(cityId);
		int starsDifference = starsCount;
		// Cities with no stored stars count the whole starsCount as new.
		if (storedCity != null && storedCity.stars != null)
		{
			starsDifference = starsCount - storedCity.stars;
		}
		// True when the won city was beyond the level held before this win.
		boolean wasUnlocked = worldTourPlayerInfo.getUserLevel() < cityId;
		//new record or equals	
		if (starsDifference < 0)
		{
			// A worse result than before adds nothing toward the next country's unlock.
			starsDifference = 0;
		}
		int progressUpdate = cityId + 1;
		if (!isCountryUnlocked(progressUpdate, starsDifference))
		{
			progressUpdate = cityId;
		}
		final boolean hasProgressed = progressUpdate > worldTourPlayerInfo.getUserLevel();
		// -1 tells callers that this win opened no new city.
		lastUnlockedCityId = hasProgressed ? progressUpdate : -1;
	

		// Never lowers the level, so replaying an earlier city keeps the higher level.
		worldTourPlayerInfo.setUserLevel(Math.max(worldTourPlayerInfo.getUserLevel(), progressUpdate));

		//set everything before - api call later
		dbHelper.updateProgress(cityInfoList, user.getFacebookId(), 0);
		apiHelper.makeProgressRequest(cityInfoList, worldTourPlayerInfo.getUserLevel(), context, new IOnFinish()
		{
			@Override
			public void onFinish(Object o)
			{
				if (o != null)
				{
					dbHelper.updateProgress(cityInfoList, user.getFacebookId(), 1);
				}
			}
		});

		try
		{
			setWonCount(getWonCount() + 1);

			if (wasUnlocked)
			{
				if (worldTourPlayerInfo.getUserLevel() >= cityId)
				{

					// Multiples of 15 are the last city of a country, so this reports a completed
					// country with its total stars.
					if (cityId % CITY_COUNT_PER_COUNTRY == 0)
					{
						final int starsInCountry = getStarsForCountryIndex(cityInfo.countryIndex);

						GoogleAnalyticsHandler.track(EventDefinitions.Category.world_tour, "country_finished",
								getCountryName(cityId), starsInCountry);
					}

				}
			}

			// If the city at the new level lies in another country, the win/loss counters for the
			// old country are reported and reset to 0.
			CityInfo currentCity = getPlayerInfo().getCityMap().get(getPlayerInfo().getUserLevel());
			if (currentCity != null)
			{
				Integer currentCountryIndex = currentCity.getCountryIndex();
				if (!currentCountryIndex.equals(cityInfo.getCountryIndex()))
				{
					GoogleAnalyticsHandler.track(EventDefinitions.Category.world_tour, "tourneys_won",
							getCountryName(cityId), getWonCount());
					setWonCount(0);
					setLostCount(0);
				}
			}
		}
		catch (Exception e)
		{
			AnalyticsHelper.logCrashlyticsException(e);
		}

	}

	/**
	 * Per-country counters kept in the "world_tour_prefs" preferences; apply() writes them
	 * asynchronously.
	 */
	private int getWonCount()
	{
		return getSharedPrefs().getSharedPrefs().getInt("won_per_country", 0);
	}

	public void setWonCount(int wonCount)
	{
		getSharedPrefs().getSharedPrefs().edit().putInt("won_per_country", wonCount).apply();
	}

	private int getLostCount()
	{
		return getSharedPrefs().getSharedPrefs().getInt("lost_per_country", 0);
	}

	public void setLostCount(int count)
	{
		getSharedPrefs().getSharedPrefs().edit().putInt("lost_per_country", count).apply();
	}

	/**
	 * Falls back to slice 0 when the user level has no city in the map.
	 */
	public int getCurrentSliceIndex()
	{
		int userLevel = getPlayerInfo().getUserLevel();
		CityInfo cityInfo = getCityForId(userLevel);
		return cityInfo == null ? 0 : cityInfo.getSliceIndex();
	}

	private int lastUnlockedCityId;

	public int getLastUnlockedCityId()
	{
		return lastUnlockedCityId;
	}

	/**
	 * Returns cities whose zone and country both match, in the map's iteration order; an empty
	 * list when none match.
	 */
	public List<CityInfo> getCitiesForZone(Integer zoneIndex, Integer countryIndex)
	{
		List<CityInfo> cityInfoList = new ArrayList<CityInfo>();
		for (CityInfo city : worldTourPlayerInfo.getCityMap().values())
		{
			if (countryIndex.equals(city.getCountryIndex()) && zoneIndex.equals(city.getZoneId()))
			{
				cityInfoList.add(city);
			}
		}
		return cityInfoList;
	}

	/**
	 * Returns {zoneId, countryIndex} of the city at userLevel, which must be present in the city
	 * map.
	 */
	public int[] getCountryForUserLevel(int userLevel)
	{
		return new int[]
		{
				getCityForId(userLevel).getZoneId(),
				worldTourPlayerInfo.getCityMap().get(userLevel).getCountryIndex()
		};
	}

	public CityInfo getCityForId(int currentCity)
	{
		return worldTourPlayerInfo.getCityMap().get(currentCity);
	}

	/**
	 * Reloads progress from the database into the same info object and asserts the city count did
	 * not change, checking cache against storage.
	 */
	public void checkPersistence()
	{
		int userInfosize = worldTourPlayerInfo.getCityMap().size();
		getDbHelper().getAllProgress(user.getFacebookId(), worldTourPlayerInfo);

		Assert.True(worldTourPlayerInfo.getCityMap().size() == userInfosize, " cache should be same as db ");
	}

	public boolean isCityAvailable(int cityIndexWT)
	{
		return isCityAvailable(cityIndexWT, 0);
	}

	/**
	 * A city is open when its index is non-negative, the next city id is known, and the user level
	 * has reached it.
	 */
	public boolean isCityAvailable(int cityIndexWT, int starsDelta)
	{
		boolean available = false;

		if (cityIndexWT < 0)
		{
			Logger.d("not available, invaild cityIndex");
		}
		else
		{
			if (getCityForId(cityIndexWT + 1) == null)
			{
				Logger.d("not available, last known city not available");
			}
			else
			{
				if (getPlayerInfo().getUserLevel() < cityIndexWT)
				{
					Logger.d("not available, too far from user progress " + getPlayerInfo().getUserLevel()
							+ " for cityId " + cityIndexWT);
				}
				else if (getPlayerInfo().getUserLevel() >= cityIndexWT)
				{
					available = true;
				}
				else
				{
					//compare the check points
					if (isCountryUnlocked(cityIndexWT, starsDelta))
					{
						available = true;
					}
				}
			}
		}

		return available;
	}

	/**
	 * Allows a city when it is in the map and either the highest reached city is in the same or a
	 * later country, the previous country index is below 1, or that previous country's stars plus
	 * starsDelta meet the minimum. Example: entering country 2 with 20 stars in country 1 and a
	 * delta of 2 needs 22 to reach the minimum.
	 */
	public boolean isCountryUnlocked(int cityIndexWT, int starsDelta)
	{
		boolean unlocked = false;
		CityInfo cityInfo = getCityForId(cityIndexWT);

		if (cityInfo != null)
		{
			int currentCountryIndex = cityInfo.getCountryIndex();
			int previousCountryIndex = currentCountryIndex - 1;

			CityInfo highestCity = getCityForId(getPlayerInfo().getUserLevel());

			if (highestCity != null && highestCity.countryIndex != null
					&& highestCity.countryIndex < currentCountryIndex && previousCountryIndex >= 1)
			{
				int userStarsForCountry = getStarsForCountryIndex(previousCountryIndex);
				if ((userStarsForCountry + starsDelta) < MIN_STARS_PER_COUNTRY.get())
				{
					Logger.d("not available, previous country with id " + previousCountryIndex + " has only "
							+ userStarsForCountry);
					return unlocked;
				}
			}
			unlocked = true;
		}
		return unlocked;
	}

	public int getStarsForCountryIndex(int countryIndex)
	{
		int stars = 0;

		// Sums stars over every city in the map with this country index, counting null stars as 0.
		for (Map.Entry<Integer, CityInfo> cityInfo : getPlayerInfo().getCityMap().entrySet())
		{
			Integer cIndex = cityInfo.getValue().getCountryIndex();
			if (cIndex != null && cIndex.equals(countryIndex))
			{
				stars += cityInfo.getValue().getStars() != null ? cityInfo.getValue().getStars() : 0;
			}
		}

		return stars;
	}

	public boolean isNextCity(int cityId)
	{
		return getPlayerInfo().getUserLevel() + 1 == cityId;
	}

	public boolean isCurrentCity(int cityId)
	{
		return getPlayerInfo().getUserLevel() == cityId;
	}

	public WorldTourArchiveHandler getArchiveHandler()
	{
		return archiveHandler;
	}

	/**
	 * Shown when the feature flag, earlier play with its flag, or the rollout stage enables it,
	 * and only after FTUE, in an allowed locale and on non-tablet UI.
	 */
	public boolean isAvailable(Context context)
	{
		boolean available = false;
		boolean playedBefore = false;
		try
		{
			// Any country already held by the archive handler counts as played before; a failure
			// there only leaves this false.
			playedBefore = getArchiveHandler().getAvailableCountries() > 0;
		}
		catch (Exception e)
		{
			AnalyticsHelper.logCrashlyticsException(e);
		}
		
		playedBefore &= Config.enabled(FeatureDef.FT_WORLD_TOUR_PLAYED_BEFORE);

		int selection = SELECTION.get();
		// A rollout selection of 0 or less keeps the player out; otherwise the current stage must
		// reach the selection.
		boolean isPartOfRollout = selection > 0 && ROLLOUT_STAGE.get() >= selection;
		boolean featureEnabled = Config.enabled(FeatureDef.FT_WORLD_TOUR);
		boolean localeEnabled = true;
		if (Config.enabled(FeatureDef.FT_WORLD_TOUR_LOCALE_EN_ONLY))
		{
			localeEnabled = LocaleHelper.isLocale(context, "en");
		}
		boolean finishedFtue = !tourneyHelper.isFTUE();
		boolean isTablet = Config.isUiTablet(context);

		Logger.d("wt enabled featureEnabled " + featureEnabled + " playedBefore " + playedBefore + " isPartOfRollout "
				+ isPartOfRollout);

		Logger.d("wt available finishedFtue " + finishedFtue + " localeEnabled " + localeEnabled + " isTablet "
				+ isTablet);

		available = (featureEnabled || playedBefore || isPartOfRollout) && finishedFtue && localeEnabled && !isTablet;
		return available;
	}

	public void setSliceList(List<Slice> sliceList)
	{
		this.sliceList = sliceList;
	}

	public List<Slice> getSliceList()
	{
		return sliceList;
	}

	/**
	 * Maps two slices to each country: slices 1 and 2 give country 1, slices 3 and 4 give country
	 * 2.
	 */
	public int getCountryIndexForSlice(int sliceIndex)
	{
		return (sliceIndex / 2) + (sliceIndex % 2);
	}

	/**
	 * Falls back to the highest known city's country, then to country 1, when the user level has
	 * no city.
	 */
	public int getCurrentCountryIndex()
	{
		CityInfo currentCity = getCityForId(getPlayerInfo().getUserLevel());
		int countryIndex = currentCity == null ? -1 : currentCity.getCountryIndex();
		if (currentCity == null)
		{
			CityInfo maxCity = getMaxCity();
			if (maxCity != null)
			{
				countryIndex = maxCity.getCountryIndex();
			}
			else
			{
				countryIndex = 1;
			}
		}

		return countryIndex;
	}

	/**
	 * Starts at id 1, so it returns city 1 when no higher id exists and null when city 1 is absent
	 * too.
	 */
	public CityInfo getMaxCity()
	{
		int max = 1;
		for (Integer cityID : getPlayerInfo().getCityMap().keySet())
		{
			if (cityID > max)
			{
				max = cityID;
			}
		}
		return getPlayerInfo().getCityMap().get(max);
	}

	/**
	 * True only for an odd slice that belongs to the current country while that country is still
	 * below the star minimum.
	 */
	public boolean isLastUnlockedCountry(int sliceIndex)
	{
		boolean result = false;
		if (sliceIndex % 2 != 0)
		{
			int currentCountryIndex = getCurrentCountryIndex();
			if (getCountryIndexForSlice(sliceIndex) == currentCountryIndex)
			{
				int stars = getStarsForCountryIndex(currentCountryIndex);
				if (stars < MIN_STARS_PER_COUNTRY.get())
				{
					result = true;
				}
			}
		}

		return result;
	}

	public String getCountryName(int countryIndex)
	{
		// Looks up the country's first city, e.g. country 2 reads city 16, and returns its country
		// name or null.
		CityInfo cityInfo = getCityForId((countryIndex - 1) * CITY_COUNT_PER_COUNTRY + 1);
		return cityInfo != null ? cityInfo.countryName : null;
	}

	/**
	 * With an odd number of available countries this is false; otherwise it is true only when the
	 * archive index has passed the maximum archive count.
	 */
	public boolean upToDate()
	{
		return getArchiveHandler().getAvailableCountries() % 2 != 1 ? getArchiveHandler().getCurrentIndex() > getPlayerInfo()
				.getMaxArchives() : false;
	}

	/**
	 * Checks, in order, the feature flag, an initialised helper and names for the country; any
	 * failure returns false.
	 */
	public boolean randomNamesAvailable(int countryId)
	{
		boolean available = true;
		if (!Config.enabled(FeatureDef.FT_WORLD_TOUR_GENERATED_OPPONENT))
		{
			Logger.d("feature not available");
			available = false;
		}
		else if (opponentHelper == null)
		{
			Logger.d(" opponents not initialzied! ");
			available = false;
			return available;
		}
		else if (!opponentHelper.hasNames(countryId))
		{
			Logger.d("no  names available for country " + countryId);
			available = false;
		}
		return available;
	}

	public SharedPreferencesHelper getSharedPrefs()
	{
		return sharedPrefs;
	}
}
