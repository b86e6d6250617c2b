/*
 * Talks to the server's world tour endpoint: it posts changed city stars and the user level, and
 * parses the reply into a fresh WorldTourPlayerInfo. The request runs asynchronously; both success
 * and error paths end by calling the supplied callback, with the parsed info on success and null
 * on error or unreadable replies. The two-argument overload sends neither stars nor level, and is
 * used to fetch progress only.
 */
package com.solvavex.solitaire.worldtour;

import android.content.Context;

import com.solvavex.async.IOnFinish;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.helpers.MobileApiHelper;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.worldtour.model.CityInfo;
import com.solvavex.solitaire.worldtour.model.WorldTourPlayerInfo;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class WorldTourApiHelper
{
	public static final String API_METHOD = "MobileWT";
	public static final String DATA = "data";
	public static final String DATA_PROGRESS = "progress";
	public static final String DATA_MAX_LEVEL = "max_archives";
	public static final String DATA_USER_LEVEL = "user_level";

	/**
	 * Reads data.max_archives and data.user_level, then data.progress as a map of city id to
	 * stars. A missing field or non-object body falls through to the null callback below.
	 */
	private void handleResponse(WebRequest.Response response, IOnFinish onFinish)
	{
		if (response.getJSON() instanceof JSONObject)
		{
			JSONObject json = (JSONObject) response.getJSON();
			WorldTourPlayerInfo worldTourPlayerInfo = new WorldTourPlayerInfo();
			Logger.d("response" + response.getJSON().toString());

			try
			{
				JSONObject jsonObject = json.getJSONObject(DATA);
				worldTourPlayerInfo.setMaxArchives(jsonObject.getInt(DATA_MAX_LEVEL));
				if (worldTourPlayerInfo.getMaxArchives() != null)
				{
					// Derives the highest level from archives, e.g. 3 archives give 3*2*15 = 90
					// cities.
					worldTourPlayerInfo.setMaxLevel(worldTourPlayerInfo.getMaxArchives() * WorldTour.COUNTRIES_PER_ARCHIVE
							* WorldTour.CITY_COUNT_PER_COUNTRY);
				}

				worldTourPlayerInfo.setUserLevel(jsonObject.getInt(DATA_USER_LEVEL));
				// A JSON null progress leaves the city map empty but still counts as a successful
				// reply.
				if (jsonObject.get(DATA_PROGRESS) != JSONObject.NULL)
				{
					JSONObject jsonProgress = jsonObject.getJSONObject(DATA_PROGRESS);
					//iterate overs all
					Iterator<String> keys = jsonProgress.keys();

					while (keys.hasNext())
					{
						// loop to get the dynamic key
						String key = keys.next();
						//parse the keys as int

						try
						{
							int cityId = Integer.parseInt(key);
							// Non-numeric keys are logged and skipped, and ids of 0 or below are
							// dropped.
							if (cityId > 0)
							{
								worldTourPlayerInfo.addCityInfo(cityId, new CityInfo(cityId, jsonProgress.getInt(key)));
							}
						}
						catch (NumberFormatException e)
						{
							AnalyticsHelper.logCrashlyticsException(e);
						}

					}

				}
				if (onFinish != null)
				{
					onFinish.onFinish(worldTourPlayerInfo);
					// Returning here stops the null callback below from also running after a
					// parsed reply.
					return;
				}
			}
			catch (Exception e)
			{
				AnalyticsHelper.logCrashlyticsException(e);
			}

		}
		else
		{
			Logger.d("response no json");
		}

		if (onFinish != null)
		{
			onFinish.onFinish(null);
		}
	}

	/**
	 * Builds a POST for the current user; "data" carries a JSON string such as {"15":3} and
	 * "progress" carries the user level.
	 */
	public void makeProgressRequest(Collection<CityInfo> updatedCityList, final Integer userLevel, Context context,
			final IOnFinish onFinish)
	{
		User user = new User(context);
		HashMap<String, Object> params = new HashMap<String, Object>();
		WebRequest request = MobileApiHelper.createBaseRequestPost(context, API_METHOD, user);

		if (updatedCityList != null && !updatedCityList.isEmpty())
		{
			JSONObject data = new JSONObject();
			for (CityInfo cityInfo : updatedCityList)
			{
				// Cities with null or zero stars are left out, and "data" is only added when at
				// least one city remains.
				if (cityInfo.stars != null)
				{
					if (cityInfo.stars > 0)
					{
						try
						{
							data.put(String.valueOf(cityInfo.id), cityInfo.stars);
						}
						catch (JSONException e)
						{
							e.printStackTrace();
							AnalyticsHelper.logCrashlyticsException(e);
						}
					}
				}
			}
			if (data.keys().hasNext())
			{
				params.put("data", data.toString());
			}
		}

		if (userLevel != null)
		{
			params.put("progress", userLevel);
		}
		Logger.d("params: " + params);

		request.setParams(params);
		request.makeRequestAsync(new WebRequest.WebRequestListener()
		{
			@Override
			public void onRequestSuccessful(WebRequest.Response response)
			{
				handleResponse(response, onFinish);
				
			}

			@Override
			public void onError(WebRequest.Response.Status status, WebRequest.Response response)
			{
				if (response != null)
				{
					Logger.d("response error code" + response.getResponseCode());
					if (response.getJSON() != null)
					{
						Logger.d("response error message" + response.getJSON().toString());
					}
				}
				if (onFinish != null)
				{
					onFinish.onFinish(null);
				}
			}
		});
	}

	public void makeProgressRequest(Context context, final IOnFinish onFinish)
	{
		makeProgressRequest(null, null, context, onFinish);
	}
}
