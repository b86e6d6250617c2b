/*
 * Keeps World Tour data in a local SQLite database with two tables: progress holds stars per city
 * with a facebook id and a synced flag, and countries holds each city's description from
 * downloaded packages. Writers take a list of CityInfo and apply it in one transaction, doing an
 * update-then-insert per city keyed on city_id, then close the database. Readers run a query
 * ordered by city_id and add one CityInfo per row to a WorldTourPlayerInfo. Raising DB_VERSION
 * drops and recreates both tables, discarding every stored row.
 */
package com.solvavex.solitaire.worldtour;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.solvavex.build.Assert;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.worldtour.model.CityInfo;
import com.solvavex.solitaire.worldtour.model.WorldTourPlayerInfo;

import java.util.List;

import net.zenvevik.android.utils.Logger;

public class WorldTourDbHelper extends SQLiteOpenHelper
{
	public static final int DB_VERSION = 2;
	public static final String DB_NAME = "wt.db";
	Context context;

	public WorldTourDbHelper(Context ctx)
	{
		super(ctx, DB_NAME, null, DB_VERSION);
		context = ctx;
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase)
	{
		long t = System.currentTimeMillis();
		Logger.d("onCreate ");

		// create progress table
		String sqlToExecute = "CREATE TABLE " + Progress.TABLE_NAME_PROGRESS +
				" ( " +
				Progress.COLUMN_ID         + " integer primary key autoincrement," + 
				Progress.COLUMN_CITY_ID    + " integer not null," + 
				Progress.COLUMN_STARS      + " integer not null," + 
				Progress.COLUMN_FACEBOOK_ID+ " text not null," +
				Progress.COLUMN_SYNCED     + " integer not null" +
				")";
		// city_id has no unique constraint here; one row per city is kept only by the
		// update-then-insert in updateProgress.
		sqLiteDatabase.execSQL(sqlToExecute);

		// create countries table
		sqlToExecute = "CREATE TABLE " + Progress.TABLE_NAME_COUNTRIES +
				" ( " +
				Progress.COLUMN_ID          + " integer primary key autoincrement," +
				Progress.COLUMN_CITY_ID     + " integer not null," +
				Progress.COLUMN_CITY_NAME     + " integer not null," +
				Progress.COLUMN_COUNTRY_ID  + " integer not null," +
				Progress.COLUMN_COUNTRY_INDEX  + " integer not null," +
				Progress.COLUMN_COUNTRY_NAME     + " text not null," +
				Progress.COLUMN_CITY_X        + " real not null," +
				Progress.COLUMN_CITY_Y        + " real not null," +
				Progress.COLUMN_ZONE_ID     + " integer not null" +
				")";
		// As with progress, one row per city_id is kept only by updateCityInfo updating before it
		// inserts.
		sqLiteDatabase.execSQL(sqlToExecute);
		t = System.currentTimeMillis() - t;
		Logger.d("finished DB onCreate in "+ t);
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion)
	{
		Logger.d("onUpgrade() old "+ oldVersion+" new "+newVersion);

		// Both tables are dropped before onCreate runs, because onCreate issues plain CREATE TABLE
		// statements that would fail if the tables still existed.
		String sqlToExecute = "drop table if exists " + Progress.TABLE_NAME_PROGRESS;

		sqLiteDatabase.execSQL(sqlToExecute);

		sqlToExecute = "drop table if exists " + Progress.TABLE_NAME_COUNTRIES;

		sqLiteDatabase.execSQL(sqlToExecute);

		onCreate(sqLiteDatabase);
	}

	public void updateProgress(List<CityInfo> infos, String facebookId, int synced)
	{
		// All rows share one transaction. A SQLiteException skips setTransactionSuccessful, so
		// endTransaction rolls back the whole list. The database is closed in every case, and
		// other exception types still propagate after the finally block.
		SQLiteDatabase db = getReadableDatabase();
		try
		{
			db.beginTransaction();
			for (CityInfo info : infos)
			{
				updateProgress(db, info, facebookId, synced);
			}
			db.setTransactionSuccessful();
		}
		catch (SQLiteException ex)
		{
			AnalyticsHelper.logCrashlyticsException(ex);
			return;
		}finally
		{
			db.endTransaction();
			db.close();
		}
	}

	public void updateCountryInfo(List<CityInfo> infos)
	{
		// Same transaction handling as updateProgress: one SQLiteException discards every city in
		// the list.
		SQLiteDatabase db = getReadableDatabase();
		try
		{
			db.beginTransaction();
			for (CityInfo info : infos)
			{
				updateCityInfo(db, info);
			}
			db.setTransactionSuccessful();
		}
		catch (SQLiteException ex)
		{
			AnalyticsHelper.logCrashlyticsException(ex);
			return;
		}finally
		{
			db.endTransaction();
			db.close();
		}
	}

	private void updateCityInfo(SQLiteDatabase db, CityInfo info)
	{
		Logger.d(" info.id " + info.id + " info.stars " + info.stars);

		ContentValues values = new ContentValues();
		values.put(Progress.COLUMN_CITY_ID,      info.id);
		values.put(Progress.COLUMN_COUNTRY_INDEX,info.countryIndex);
		// A null countryId is stored as 0 because the column is not null.
		values.put(Progress.COLUMN_COUNTRY_ID,   info.countryId == null ? 0 : info.countryId);
		values.put(Progress.COLUMN_COUNTRY_NAME, info.countryName);
		values.put(Progress.COLUMN_CITY_NAME,    info.name);
		values.put(Progress.COLUMN_ZONE_ID,      info.zoneId);
		values.put(Progress.COLUMN_CITY_X,       info.x);
		values.put(Progress.COLUMN_CITY_Y,       info.y);
		values.put(Progress.COLUMN_CITY_NAME,    info.name);
		// The update matches by city_id. When it changes 0 rows, the city is new and is inserted,
		// so installing a package again rewrites the rows rather than adding duplicates.
		int updated = db.update(Progress.TABLE_NAME_COUNTRIES, values, Progress.COLUMN_CITY_ID + " =" + info.id, null);
		if (updated == 0)
		{
			db.insert(Progress.TABLE_NAME_COUNTRIES, null, values);
		}
		else
		{
			Logger.d("updated " + info.id + " " + info.stars);
		}
	}

	private void updateProgress(SQLiteDatabase db, CityInfo info, String facebookId, int synced)
	{
		Logger.d(" info.id "+info.id+" info.stars "+info.stars);

		// An empty or null id is stored as "0", the same value getProgressCursor looks up when it
		// gets no id, so progress saved without a player can be read back without one.
		if (TextUtils.isEmpty(facebookId))
		{
			facebookId = "0";
		}

		// Only a positive city id is written; a null, zero or negative id writes nothing and is
		// reported through Assert.
		if (info.id != null && info.id > 0)
		{
			ContentValues values = new ContentValues();
			values.put(Progress.COLUMN_CITY_ID,     info.id);
			// Missing stars are stored as -1 because the column is not null.
			values.put(Progress.COLUMN_STARS,       info.stars == null ? -1 : info.stars);
			values.put(Progress.COLUMN_FACEBOOK_ID, facebookId);
			values.put(Progress.COLUMN_SYNCED,      synced);
			// The match uses city_id alone, so each city keeps one row, and saving it under
			// another facebook id replaces the id stored on that row.
			int updated = db.update(Progress.TABLE_NAME_PROGRESS, values, Progress.COLUMN_CITY_ID + " =" + info.id, null);
			if (updated == 0)
			{
				db.insert(Progress.TABLE_NAME_PROGRESS, null, values);
			}
			else
			{
				Logger.d("updated " + info.id + " " + info.stars);
			}
		}
		else
		{
			Assert.True(false, "no city id, returning");
		}
	}

	// we don't care if it is synced or not
	public void getAllProgress(String facebookID, WorldTourPlayerInfo playerInfo)
	{
		getAllProgress(facebookID, Progress.SYNC_ANY, playerInfo);
	}

	public void getAllCityInfosNotSynced(String facebookID, WorldTourPlayerInfo playerInfo)
	{
		// Reads only rows whose synced flag is SYNC_NO.
		getAllProgress(facebookID, Progress.SYNC_NO, playerInfo);
	}

	// facebook id may be null, it is given preference in case playerinfo has not been filled yet
	public void getAllProgress(String facebookID, int synced, WorldTourPlayerInfo playerInfo)
	{
		// check if we have to reset the whole thing
		if (!TextUtils.isEmpty(playerInfo.getFacebookId()))
		{
			// A different non-empty id clears the player's progress before loading. An empty
			// argument keeps the current player and its progress. A player without an id takes the
			// argument as given, even when it is null.
			if (!TextUtils.isEmpty(facebookID) && !playerInfo.getFacebookId().equals(facebookID))
			{
				playerInfo.clearProgress();
				playerInfo.setFacebookId(facebookID);
			}
		}
		else
		{
			playerInfo.setFacebookId(facebookID);
		}
		try
		{
			SQLiteDatabase db     = getReadableDatabase();
			// The query uses the argument, not the player's stored id, so an empty argument reads
			// rows saved under "0" even when the player keeps another id.
			Cursor         cursor = getProgressCursor(db, facebookID, synced);
			// A null cursor means the query raised a SQLiteException that was already logged.
			if (cursor != null)
			{
				if (cursor.moveToFirst())
				{
					do
					{
						CityInfo cityInfo = new CityInfo();
						// Only stars and city id are filled; the other CityInfo fields stay as new
						// CityInfo() leaves them.
						cityInfo.stars = cursor.getInt(cursor.getColumnIndex(Progress.COLUMN_STARS));
						cityInfo.id    = cursor.getInt(cursor.getColumnIndex(Progress.COLUMN_CITY_ID));
						playerInfo.addCityInfo(cityInfo.id, cityInfo);
					} while (cursor.moveToNext());
				}
				cursor.close();
				db.close();
			}
		}
		catch (Exception ex)
		{
			AnalyticsHelper.logCrashlyticsException(ex);
		}
	}

	public void getAllDescription(WorldTourPlayerInfo playerInfo)
	{
		try
		{
			SQLiteDatabase db     = getReadableDatabase();
			// A failed query returns a null cursor; moveToFirst on it throws, and the catch below
			// logs that.
			Cursor         cursor = getCityDescriptionCursor(db);

			if (cursor.moveToFirst())
			{
				do
				{
					CityInfo cityInfo = new CityInfo();
					cityInfo.id           = cursor.getInt(cursor.getColumnIndex(Progress.COLUMN_CITY_ID));
					cityInfo.countryIndex = cursor.getInt(cursor.getColumnIndex(Progress.COLUMN_COUNTRY_INDEX));
					cityInfo.countryId    = cursor.getInt(cursor.getColumnIndex(Progress.COLUMN_COUNTRY_ID));
					cityInfo.countryName  = cursor.getString(cursor.getColumnIndex(Progress.COLUMN_COUNTRY_NAME));
					cityInfo.zoneId       = cursor.getInt(cursor.getColumnIndex(Progress.COLUMN_ZONE_ID));
					cityInfo.x            = cursor.getFloat(cursor.getColumnIndex(Progress.COLUMN_CITY_X));
					cityInfo.y            = cursor.getFloat(cursor.getColumnIndex(Progress.COLUMN_CITY_Y));
					cityInfo.name         = cursor.getString(cursor.getColumnIndex(Progress.COLUMN_CITY_NAME));

					// Each row is added to playerInfo under its city id.
					playerInfo.addCityInfo(cityInfo.id, cityInfo);
				} while (cursor.moveToNext());
			}
			cursor.close();
			db.close();
		}
		catch (Exception ex)
		{
			AnalyticsHelper.logCrashlyticsException(ex);
		}
	}

	private Cursor getProgressCursor(SQLiteDatabase db, String fbId, int synced)
	{
		// fall back to "0" when there is no fb id
		if (TextUtils.isEmpty(fbId))
		{
			fbId = "0";
		}
		// get progress info for user with given fb id
		StringBuilder sb = new StringBuilder("SELECT ");
		sb.append(Progress.COLUMN_CITY_ID).append(", ")
				.append(Progress.COLUMN_STARS)
				.append(" FROM ")
				.append(Progress.TABLE_NAME_PROGRESS)
				.append(" WHERE ")
				.append(Progress.COLUMN_FACEBOOK_ID)
				.append("=?");

		// Only 0 and 1 add a synced filter; SYNC_ANY or a negative value returns rows of both
		// kinds. For example, synced 0 appends AND synced="0".
		if (synced >= 0 && synced < Progress.SYNC_ANY)
		{
			sb.append(" AND ").append(Progress.COLUMN_SYNCED).append("=").append("\"")
					.append(synced).append("\"");
		}
		sb.append(" ORDER BY ").append(Progress.COLUMN_CITY_ID).append(" ASC");

		Cursor c = null;

		try
		{
			db.beginTransaction();
			// fbId is bound as a query parameter. The transaction ends right after this call,
			// before the caller reads any row, and a SQLiteException makes the method return null.
			c = db.rawQuery(sb.toString(), new String[]{fbId});
		}
		catch (SQLiteException ex)
		{
			AnalyticsHelper.logCrashlyticsException(ex);
			return c;
		}finally
		{
			db.endTransaction();
		}
		return c;
	}

	private Cursor getCityDescriptionCursor(SQLiteDatabase db)
	{

		// get description info for all cities
		StringBuilder sb = new StringBuilder("SELECT ");
		sb		.append(Progress.COLUMN_CITY_ID)
				.append(", ")
				.append(Progress.COLUMN_ZONE_ID)
				.append(", ")
				.append(Progress.COLUMN_COUNTRY_NAME)
				.append(", ")
				.append(Progress.COLUMN_COUNTRY_ID)
				.append(", ")
				.append(Progress.COLUMN_CITY_X)
				.append(", ")
				.append(Progress.COLUMN_CITY_Y)
				.append(", ")
				.append(Progress.COLUMN_COUNTRY_INDEX)
				.append(", ")
				.append(Progress.COLUMN_CITY_NAME)
				.append(" FROM ")
				.append(Progress.TABLE_NAME_COUNTRIES);
		// There is no WHERE clause, so every city row is returned in ascending city_id order.
		sb.append(" ORDER BY ").append(Progress.COLUMN_CITY_ID).append(" ASC");

		Cursor c = null;

		try
		{
			db.beginTransaction();
			c = db.rawQuery(sb.toString(), null);
		}
		catch (SQLiteException ex)
		{
			AnalyticsHelper.logCrashlyticsException(ex);
			return c;
		}finally
		{
			db.endTransaction();
		}
		return c;
	}

	/**
	 * Names of both tables and their columns, plus the flag values for the synced column; _id is
	 * the autoincrement key in both tables.
	 */
	public static class Progress
	{
		public static final String TABLE_NAME_PROGRESS = "progress";
		public static final String TABLE_NAME_COUNTRIES = "countries";
		public static final String COLUMN_ID = "_id";
		public static final String COLUMN_CITY_ID = "city_id";
		public static final String COLUMN_COUNTRY_ID = "country_id";
		public static final String COLUMN_COUNTRY_NAME = "country_name";
		public static final String COLUMN_ZONE_ID = "zone_id";
		public static final String COLUMN_CITY_X = "city_x";
		public static final String COLUMN_CITY_Y = "city_y";
		public static final String COLUMN_CITY_NAME = "city_name";
		public static final String COLUMN_COUNTRY_INDEX = "country_index";

		public static final String COLUMN_STARS = "stars";
		public static final String COLUMN_FACEBOOK_ID = "facebook_id";
		public static final String COLUMN_SYNCED = "synced";

		/**
		 * Flag values for the synced column, which getProgressCursor filters on.
		 */
		public static final int SYNC_YES = 1;
		public static final int SYNC_NO = 0;
		// the number that can be used to query both SYNC_YES and SYNC_NO
		public static final int SYNC_ANY = 2;
	}
}
