/*
 * Keeps a local SQLite table of computer opponents, filled from a bundled JSON asset, and hands
 * out random picks for tourneys while counting how often each one is picked. getRandomOpponents
 * builds a query whose filters depend on a feature flag, turns the rows into Player objects,
 * raises each picked row's use_count and pads the list with placeholder players when too few rows
 * come back. getUseRate measures the share of avatar-bearing opponents already picked;
 * updateUseCount uses it to reset all counts and canDownloadPackage uses it to decide on a
 * download. updateHasAvatar changes which rows those picks and that rate include.
 */
package com.solvavex.solitaire.tourney;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.models.Player;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import net.zenvevik.android.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpponentsDbHelper extends SQLiteOpenHelper {

    public static final int DB_VERSION_GENDER = 5;
    public static final String TABLE_NAME = "opponents";
    /**
     * Raising this makes onUpgrade drop the table and rebuild it from the asset, which also
     * discards every use count and has_avatar change.
     */
    public static final int DB_VERSION = 5;
    public static final String DB_NAME = "opponents.db";

    public static final String OPPONENTS_JSON_FILE = "opponents.json";
    /**
     * The only asset onCreate reads; each element needs name, facebook_id and country_id, with
     * image, gender and bundle optional.
     */
    public static final String OPPONENTS_GENDER_JSON_FILE = "opponents_gender.json";

    /**
     * canDownloadPackage needs the used share to be strictly above this, so exactly 0.75 does not
     * allow a download.
     */
    public static final float MIN_USE_RATE_PACKAGE_DOWNLOAD = 0.75f;
    /**
     * Once the used share is above this, updateUseCount sets every opponent's use_count back to 0.
     */
    public static final float MIN_USE_RATE_RESET = 0.9f;

    /**
     * getUseRate counts an opponent as used once its use_count exceeds this, so with 0 a single
     * pick is enough.
     */
    public static final int MAX_USE_COUNT_PER_AVATAR = 0;

    /**
     * Needed in onCreate to open the asset file.
     */
    private Context context;


    public OpponentsDbHelper(Context context){
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    /**
     * When more than 90% of avatar-bearing opponents have been picked at least once, all counts
     * are cleared so the use_count <= 0 filter in getFreshOpponents matches rows again.
     */
    public void updateUseCount(){
        float useRate = getUseRate(MAX_USE_COUNT_PER_AVATAR, true);
        Logger.d("useRate " + useRate);
        if (useRate > MIN_USE_RATE_RESET){
            resetUseCountForAll();
        }
    }


    /**
     * With the FT_CDN_AVATAR_EXCLUSIVE feature enabled this returns true at once; otherwise more
     * than 75% of avatar-bearing opponents must already be used, e.g. 31 used out of 40 gives
     * 0.775 and returns true.
     */
    public boolean canDownloadPackage() {
        if (Config.enabled(FeatureDef.FT_CDN_AVATAR_EXCLUSIVE)){
            return true;
        }
        float useRate = getUseRate(MAX_USE_COUNT_PER_AVATAR, true);
        return useRate > MIN_USE_RATE_PACKAGE_DOWNLOAD;
    }

    /**
     * Runs when the database file is first created and again from onUpgrade; it creates the table,
     * then inserts one row per valid JSON element inside a single transaction.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        long before = System.currentTimeMillis();
        Logger.d("onCreate ");
        sqLiteDatabase.execSQL("CREATE TABLE " +  TABLE_NAME + " ( " +
                Column._id.name()  + " integer primary key autoincrement," +
                Column.name.name() + " text not null," +
                Column.facebook_id.name() + " text not null," +
                Column.country.name() + " integer not null," +
                Column.has_avatar.name() + " integer not null," +
                Column.use_count.name() + " integer not null," +
                Column.gender.name() + " integer not null," +
                Column.bundle.name() + " integer not null" + ")");

        BufferedReader input = null;
        try {

            // The whole asset is read into one string before parsing, since JSONArray takes the
            // complete text.
            InputStream in = context.getAssets().open(OPPONENTS_GENDER_JSON_FILE);
            input = new BufferedReader(new InputStreamReader(in));
            StringBuilder buf = new StringBuilder();
            String str;
            while ((str = input.readLine()) != null) {
                buf.append(str);
            }

            JSONArray data = new JSONArray(buf.toString());
            // The transaction starts only after parsing succeeds, so a malformed file leaves the
            // table created but empty.
            sqLiteDatabase.beginTransaction();
            for(int i = 0; i < data.length(); i++)
            {
                JSONObject opponent = data.getJSONObject(i);
                ContentValues opponentContentValues = new ContentValues();

                // Rows missing name, facebook_id or country_id are reported and skipped, so the
                // table can hold fewer opponents than the file lists.
                String name = opponent.optString(JsonOpponent.name.name());
                if (TextUtils.isEmpty(name)){
                    AnalyticsHelper.logCrashlyticsException(new RuntimeException(" Bad json name for opponent index " + i));
                    continue;
                }
                opponentContentValues.put(Column.name.name(), name);


                String facebook_id = opponent.optString(JsonOpponent.facebook_id.name());
                if (TextUtils.isEmpty(facebook_id)){
                    AnalyticsHelper.logCrashlyticsException(new RuntimeException(" Bad json facebook_id for opponent index " + i));
                    continue;
                }

                String image = opponent.optString(JsonOpponent.image.name());

                if (!TextUtils.isEmpty(image)){
                    // when present, image is stored in place of facebook_id
                    facebook_id = image;
                }

                opponentContentValues.put(Column.facebook_id.name(), facebook_id);


                String country_id = opponent.optString(JsonOpponent.country_id.name());
                if (TextUtils.isEmpty(country_id)){
                    AnalyticsHelper.logCrashlyticsException(new RuntimeException(" Bad json country_id for opponent index " + i));
                    continue;
                }

                // A missing or non-positive gender is only reported; the row is still inserted
                // with that value, and getFreshOpponents then returns it only when no gender
                // filter applies.
                int gender = opponent.optInt(JsonOpponent.gender.name(), 0);
                if (gender <= 0){
                    AnalyticsHelper.logCrashlyticsException(new RuntimeException(" Bad json country_id for opponent index " + i));
                }

                boolean bundle = opponent.optBoolean(JsonOpponent.bundle.name(), false);

                // The bundle flag sets both bundle and has_avatar, so only bundled opponents start
                // with an avatar; use_count starts at 0 for everyone.
                opponentContentValues.put(Column.bundle.name(), bundle ? 1 : 0);
                opponentContentValues.put(Column.country.name(), country_id);
                opponentContentValues.put(Column.has_avatar.name(), bundle ? 1 : 0);
                opponentContentValues.put(Column.use_count.name(), 0);
                opponentContentValues.put(Column.gender.name(), gender);

                sqLiteDatabase.insert(TABLE_NAME, null, opponentContentValues);

            }
            sqLiteDatabase.setTransactionSuccessful();
            sqLiteDatabase.endTransaction();



        } catch (IOException e) {
            // Read and parse failures are logged and reported but not rethrown, so the database
            // still opens, possibly with an empty table.
            Logger.e(e);
            AnalyticsHelper.logCrashlyticsException(e);
        } catch (JSONException e){
            Logger.e(e);
            AnalyticsHelper.logCrashlyticsException(e);
        } finally {
            if (input != null){
                try {input.close();} catch (IOException e){e.printStackTrace();}
            }

        }

        Logger.d("finished DB onCreate in " + (System.currentTimeMillis() - before));

    }


    public enum JsonOpponent {
        name, facebook_id, country_id, bundle, image, gender
    }


    /**
     * Rebuilds from the asset instead of migrating, so stored use counts and has_avatar updates
     * are lost on every version bump.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVer, int newVer) {

        Logger.d("onUpgrade() old " + oldVer + " new " + newVer);
        GoogleAnalyticsHandler.trackDebugDB(oldVer, newVer);
        String dropTheTableQuery = "drop table if exists " +  TABLE_NAME;
        sqLiteDatabase.execSQL(dropTheTableQuery);
        onCreate(sqLiteDatabase);
    }


    /**
     * The order here differs from the CREATE statement; rows are read by name through
     * getColumnIndex, so only the names matter.
     */
    public enum Column {
        _id, name, facebook_id, country, has_avatar, use_count, bundle, gender
    }

    /**
     * With the FT_CDN_AVATAR_ONTHEFLY feature on, picks need an avatar and must match the given
     * country and gender. Later rounds admit only opponents not picked since the last reset. With
     * the feature off, any row can be drawn.
     */
    private Cursor getOpponentsQuery(int amount, int country_id, boolean isFirstRound, int gender) {
        if (Config.enabled(FeatureDef.FT_CDN_AVATAR_ONTHEFLY)){
            if (isFirstRound){
                // negative threshold: no use count filter
                return getFreshOpponents(amount, true, false, country_id, -1, gender);
            } else {
                return getFreshOpponents(amount, true, false, country_id, gender);
            }
        }

        return getDefaultQuery(amount);
    }


    /**
     * Uses a use-count threshold of 0, which admits only opponents whose use_count is 0.
     */
    private Cursor getFreshOpponents(
            int maxOpponents,
            boolean withPicture,
            boolean forceNotFromBundle,
            int preferredCountry, int gender){
        return getFreshOpponents(maxOpponents, withPicture, forceNotFromBundle, preferredCountry, 0, gender);
    }

    /**
     * Joins the active filters with AND; filterCount records whether an earlier clause exists.
     * E.g. gender 2, threshold 0, withPicture and country 7 give WHERE gender = 2 AND use_count <=
     * 0 AND has_avatar != 0 AND country = 7 ORDER BY RANDOM() LIMIT n.
     */
    private Cursor getFreshOpponents(
            int maxOpponents,
            boolean withPicture,
            boolean forceNotFromBundle,
            int preferredCountry,
            int useCountThreshold, int gender){


        StringBuilder q = new StringBuilder();
        q.append("SELECT * FROM " + TABLE_NAME + " WHERE ");

        int filterCount = 0;
        // only genders 1 and 2 filter the results
        if (gender == 1 || gender == 2){
            q.append(Column.gender + " = " + gender);
            filterCount ++;
        }

        if (useCountThreshold >= 0){
            if (filterCount > 0){
                q.append(" AND ");
            }
            q.append(Column.use_count + " <= " + useCountThreshold);
            filterCount ++;
        }

        if (withPicture){
            if (filterCount > 0){
                q.append(" AND ");
            }
            q.append(Column.has_avatar + " != " + "0");
            filterCount ++;
        }

        if (forceNotFromBundle){
            if (filterCount > 0){
                q.append(" AND ");
            }
            q.append(Column.bundle + " != " + "1");
            filterCount ++;
        }

        // A country of 0 or less adds no clause; a positive one is a strict filter, so rows from
        // other countries are not returned.
        if (preferredCountry > 0){
            if (filterCount > 0){
                q.append(" AND ");
            }
            q.append(Column.country + " = " + String.valueOf(preferredCountry));
        }

        // RANDOM() ordering draws differently on each call; LIMIT caps the rows, and fewer come
        // back when too few match.
        q.append(" ORDER BY RANDOM() LIMIT " + maxOpponents);
        return getReadableDatabase().rawQuery(q.toString(), null);
    }

    /**
     * A random draw over all rows with no filter, used when the on-the-fly feature is off.
     */
    private Cursor getDefaultQuery(int maxOpponents) {
        StringBuilder q = new StringBuilder();
        q.append("SELECT * FROM " + TABLE_NAME + " ORDER BY RANDOM() LIMIT " + maxOpponents);
        return getReadableDatabase().rawQuery(q.toString(), null);

    }

    /**
     * Each row read gets its use_count raised by one, and the list is padded up to amount with
     * placeholder players named Opponent; e.g. amount 3 with 1 matching row gives one real and two
     * placeholder players, with one exception reported per placeholder.
     */
    public List<Player> getRandomOpponents(int amount, int country_id, boolean isFirstRound, int gender) {
        List<Player> opponents = new ArrayList<Player>();
        try {

            // An SQLiteException here or while reading is caught below; rows read before it are
            // kept and placeholders fill the rest.
            Cursor c = getOpponentsQuery(amount, country_id, isFirstRound, gender);
            if (c.moveToFirst()){
                do {
                    Player opponent = new Player();
                    opponent.setName(c.getString(c.getColumnIndex(Column.name.name())));
                    opponent.setFacebookId(c.getString(c.getColumnIndex(Column.facebook_id.name())));
                    opponent.setCountry(c.getInt(c.getColumnIndex(Column.country.name())));
                    opponent.setHasAvatar(c.getInt(c.getColumnIndex(Column.has_avatar.name())) != 0);
                    opponent.setUseCount(c.getInt(c.getColumnIndex(Column.use_count.name())));
                    opponent.setGender(c.getInt(c.getColumnIndex(Column.gender.name())));
                    opponents.add(opponent);
                    // Builds on the count read from this row, so the stored value becomes that
                    // count plus one.
                    incrementUseCount(opponent);
                } while(c.moveToNext());
            }
            c.close();

        } catch (SQLiteException e){
            Logger.e(e);
            AnalyticsHelper.logCrashlyticsException(e);

        }
        if (opponents.size() < amount) {
            for (int i = opponents.size(); i < amount; i++) {
                opponents.add(new Player("Opponent"));
                Crashlytics.logException(new RuntimeException("not enough opponents in DB!!"));
            }
        }
        return opponents;
    }




    /**
     * Writes use_count + 1 to every row sharing the opponent's facebook_id, in its own
     * transaction; a failure is reported and the pick still stands.
     */
    private void incrementUseCount(Player opponent) {

        SQLiteDatabase db = getReadableDatabase();
        try {
            db.beginTransaction();
            ContentValues opponentContentValues = new ContentValues();
            opponentContentValues.put(Column.use_count.name(), opponent.getUseCount() + 1);
            db.update(TABLE_NAME,
                    opponentContentValues,
                    Column.facebook_id.name() + "=?",
                    new String[]{String.valueOf(opponent.getFacebookId())});
            db.setTransactionSuccessful();
        } catch (SQLiteException ex){
            AnalyticsHelper.logCrashlyticsException(ex);
        } finally {
            try {
                // If beginTransaction itself failed, no transaction is open and endTransaction
                // throws IllegalStateException, which is caught here.
                db.endTransaction();
            } catch (IllegalStateException e){
                Logger.d("no transaction to end");
                AnalyticsHelper.logCrashlyticsException(e);
            }
        }
    }

    /**
     * A null where clause updates every row; the analytics event is sent whether or not the update
     * succeeded.
     */
    private void resetUseCountForAll() {
        SQLiteDatabase db = getReadableDatabase();
        try {
            db.beginTransaction();
            ContentValues opponentContentValues = new ContentValues();
            opponentContentValues.put(Column.use_count.name(), 0);
            db.update(TABLE_NAME,
                    opponentContentValues,
                    null,
                    null);
            db.setTransactionSuccessful();
        } catch (SQLiteException ex){
            AnalyticsHelper.logCrashlyticsException(ex);
        } finally {
            db.endTransaction();
        }
        GoogleAnalyticsHandler.trackAvatarReset();
    }
    /**
     * Matches rows by facebook_id, which holds the image value for opponents loaded with one, so
     * the Player must carry the id as read from this table.
     */
    public void updateHasAvatar(Player opponent, boolean hasAvatar) {
        Logger.d("updating hasAvatar " + hasAvatar + " for " + opponent);
        SQLiteDatabase db = getReadableDatabase();
        try {
            db.beginTransaction();
            ContentValues opponentContentValues = new ContentValues();
            opponentContentValues.put(Column.has_avatar.name(), hasAvatar ? 1 : 0);
            db.update(TABLE_NAME,
                    opponentContentValues,
                    Column.facebook_id.name() + "=?",
                    new String[]{String.valueOf(opponent.getFacebookId())});
            db.setTransactionSuccessful();
        } catch (SQLiteException ex){
            AnalyticsHelper.logCrashlyticsException(ex);
        } finally {
            db.endTransaction();
        }
    }


    // Returns the fraction of opponents (only those with an avatar if withAvatar) used more than maxUseCount times
    private float getUseRate(int maxUseCount, boolean withAvatar) {
        // Counts rows per use_count value with GROUP BY and splits the groups around maxUseCount;
        // e.g. groups 0:10, 1:25 and 2:5 with maxUseCount 0 give 30 / 40 = 0.75, too low for
        // either threshold. With no matching rows the float division 0/0 gives NaN, which compares
        // false against both thresholds; an SQLiteException returns 0.
        try {
            SQLiteDatabase db = getReadableDatabase();
            StringBuilder q = new StringBuilder();
            q.append("SELECT ").append(Column.use_count).append(",").
                    append("COUNT(").append(Column.use_count).append(")")
                    .append(" AS COUNT").append(" FROM ").append(TABLE_NAME);

            if (withAvatar){
                q.append(" WHERE ").append(Column.has_avatar).append(" != ").append("0");
            }
            q.append(" GROUP BY ").append(Column.use_count);

            int smallerUseCount = 0;
            int biggerUseCount = 0;

            Cursor c = db.rawQuery(q.toString(), null);
            if (c.moveToFirst()) {
                do {
                    int use_count = c.getInt(c.getColumnIndex(Column.use_count.name()));
                    int count = c.getInt(c.getColumnIndex("COUNT"));
                    if (use_count > maxUseCount) {
                        biggerUseCount += count;
                    } else {
                        smallerUseCount += count;
                    }

                } while (c.moveToNext());
            }
            c.close();
            return (float)biggerUseCount / (biggerUseCount + smallerUseCount);
        } catch (SQLiteException e){
            Logger.e(e);
            AnalyticsHelper.logCrashlyticsException(e);

        }
        return 0;
    }
}
