/*
 * Stores one SQLite row per finished tourney game, keyed by session id, and rebuilds GameResults
 * tallies from those rows. storeGameResults takes the player's id, name and session from User and
 * inserts the round, status ordinal, AI level, duration in seconds and an insertion timestamp.
 * getGameResults reads a session's rows newest first and feeds each one into GameResults.addGame.
 * The methods open the database through getReadableDatabase and wrap their work in a transaction,
 * and SQLiteExceptions are sent to analytics rather than thrown. A schema version change drops the
 * table and recreates it, which discards all stored games.
 */
package com.solvavex.solitaire.tourney.stats;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.game.events.GameResultEvent;
import com.solvavex.solitaire.models.User;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.zenvevik.android.utils.Logger;

public class GamesDbHelper extends SQLiteOpenHelper {

    public static final String TABLE_NAME = "gameResults";
    public static final String DEFAULT_SESSION_ID = "default_session_id";

    public static final String DB_NAME = "games.db";
    public static final int DB_VERSION = 1;
    /**
     * Held weakly so the helper does not by itself keep the Context reachable; getContext returns
     * null once it has been collected.
     */
    private WeakReference<Context> contextRef;

    private Context getContext() {
        return contextRef.get();
    }

    public GamesDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        contextRef = new WeakReference<>(context);
    }

    /**
     * Constant names are used verbatim as SQL column names, through name() or through the enum's
     * default toString in string concatenation.
     */
    public enum Column {

        _id,
        round,
        game_status,
        shuffle,
        ai_level,
        duration_s,
        magicUsed,

        /* game and player related details */
        facebook_id,
        display_name,

        /* session */
        session_id,

        /* insertion timestamp in millis */
        ts_l;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        long startTime = System.currentTimeMillis();
        Logger.d("onCreate ");

        // session_id is NOT NULL while facebook_id and display_name may be null, which matches
        // storeGameResults leaving out an empty id or name and substituting DEFAULT_SESSION_ID for
        // an empty session.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " ( " +
                Column._id.name() + " integer primary key autoincrement," +
                Column.round.name() + " integer not null," +
                Column.game_status.name() + " integer not null," +
                Column.shuffle.name() + " integer not null," +
                Column.ai_level.name() + " integer not null," +
                Column.duration_s.name() + " integer not null," +
                Column.magicUsed.name() + " integer not null," +
                Column.session_id.name() + " text not null," +
                Column.facebook_id.name() + " text," +
                Column.display_name.name() + " text," +
                Column.ts_l.name() + " integer not null)");

        Logger.d("finished DB onCreate in " + (System.currentTimeMillis() - startTime));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.d("onUpgrade() old " + oldVersion + " new " + newVersion);

        // Drops every stored row before onCreate rebuilds the empty table.
        final String sql = "drop table if exists " + TABLE_NAME;
        db.execSQL(sql);

        onCreate(db);
    }

    public void storeGameResults(GameResultEvent gameResultEvent) {
        User user = new User(getContext());
        storeGameResults(gameResultEvent, user.getFacebookId(), user.getName(), user.getSessionId());
    }

    private void storeGameResults(GameResultEvent gameResultEvent, String facebook_id, String name, String session_id) {
        if (gameResultEvent == null) {
            return;
        }

        final SQLiteDatabase db = getReadableDatabase();
        try {
            db.beginTransaction();

            ContentValues contentValues = new ContentValues();
            contentValues.put(Column.round.name(), gameResultEvent.getRound());
            // The status is stored as its ordinal, and getGameResults maps it back through
            // values(), so reordering GameStatus changes the meaning of rows already stored.
            contentValues.put(Column.game_status.name(), gameResultEvent.getGameStatus()
                    .ordinal());
            contentValues.put(Column.shuffle.name(), gameResultEvent.getShuffle());
            contentValues.put(Column.ai_level.name(), gameResultEvent.getAiLevel());
            // Whole seconds only, e.g. a game time of 90500 ms is stored as 90.
            contentValues.put(Column.duration_s.name(), TimeUnit.MILLISECONDS.toSeconds(gameResultEvent
                    .getTime()));

            contentValues.put(Column.magicUsed.name(), gameResultEvent.getMagicUsed());

            if (!TextUtils.isEmpty(facebook_id)) {
                contentValues.put(Column.facebook_id.name(), facebook_id);
            }

            if (!TextUtils.isEmpty(name)) {
                contentValues.put(Column.display_name.name(), name);
            }

            // Keeps the NOT NULL session_id column filled when the user has no session id.
            session_id = TextUtils.isEmpty(session_id) ? DEFAULT_SESSION_ID : session_id;
            contentValues.put(Column.session_id.name(), session_id);

            contentValues.put(Column.ts_l.name(), System.currentTimeMillis());
            db.insert(TABLE_NAME, null, contentValues);

            // Marked successful only after the insert; if an exception skips this line,
            // endTransaction rolls the transaction back.
            db.setTransactionSuccessful();

        } catch (SQLiteException ex) {
            AnalyticsHelper.logCrashlyticsException(ex);
        } finally {
            db.endTransaction();
            db.close();
        }
    }


    /**
     * Opens the database, counts the rows, then closes it; the private overload below leaves
     * closing to its caller.
     */
    public int countStoredGameResults(String sessionId) {
        final SQLiteDatabase db = getReadableDatabase();
        int count = countStoredGameResults(db, sessionId);
        db.close();
        return count;
    }

    private int countStoredGameResults(SQLiteDatabase db, String sessionId) {

        try {

            db.beginTransaction();

            /***
             *    select COUNT(session_id) AS COUNT from gameResults where session_id=?;
             */
            String[] selectArgs = new String[]{String.valueOf(sessionId)};

            StringBuilder queryBuilder = new StringBuilder();
            // Counts the rows whose session_id equals the bound argument; String.valueOf turns a
            // null session id into the text "null".
            queryBuilder.append("SELECT COUNT(" + Column.session_id.name() + ") AS COUNT FROM " + TABLE_NAME + " WHERE " +
                    Column.session_id +
                    "=?");

            Cursor c = db.rawQuery(queryBuilder.toString(), selectArgs);

            /* extract results */
            if (c.moveToFirst()) {
                int index = c.getColumnIndex("COUNT");
                // Gives -1 when the COUNT column is missing from the cursor, while no row or a
                // SQLiteException gives 0.
                int count = -1;
                if (index >= 0) {
                    count = c.getInt(index);
                }
                c.close();
                return count;
            }
            c.close();

        } catch (SQLiteException ex) {
            AnalyticsHelper.logCrashlyticsException(ex);
        } finally {
            db.endTransaction();
        }
        return 0;
    }

    /**
     * Builds one text line per stored game, newest first, with the round, the status ordinal and
     * the first 10 characters of the session id.
     */
    public String log() {
        final SQLiteDatabase db = getReadableDatabase();

        StringBuilder builder = new StringBuilder();
        builder.append("SELECT *");
        builder.append(" FROM ").append(TABLE_NAME);
        builder.append(" ORDER BY ").append(Column.ts_l).append(" DESC");

        Cursor c;
        try {
            db.beginTransaction();
            // The cursor is obtained inside the transaction but read after endTransaction.
            c = db.rawQuery(builder.toString(), null);
        } catch (SQLiteException ex) {
            AnalyticsHelper.logCrashlyticsException(ex);
            // On a query error the exception message is returned in place of the listing.
            return ex.getMessage();
        } finally {
            db.endTransaction();
        }

        StringBuilder logBuilder = new StringBuilder();
        if (c.moveToFirst()) {
            do {
                logBuilder.append(Column.round.name())
                        .append(" ")
                        .append(c.getInt(c.getColumnIndex(Column.round.name())))
                        .append(" ")
                        .append(Column.game_status.name())
                        .append(" ")
                        .append(c.getInt(c.getColumnIndex(Column.game_status.name())))
                        .append(" ")
                        .append(Column.session_id.name())
                        .append(" ")
                        .append(c.getString(c.getColumnIndex(Column.session_id.name())).substring(0, 10))
                        .append("\n");
            } while (c.moveToNext());
        }

        return logBuilder.toString();
    }


    /**
     * Always returns a GameResults; when the query fails or throws, the tallies are empty or
     * partly filled rather than null.
     */
    public GameResults getGameResults(String sessionId) {
        GameResults gameResults = new GameResults();

        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor c = getGameResultsCursor(db, sessionId);
            if (c != null) {

                if (c.moveToFirst()) {
                    do {
                        int gameStatusIndex = c.getInt(c.getColumnIndex(Column.game_status.name()));
                        // Rows whose stored ordinal has no matching GameStatus are skipped.
                        if (gameStatusIndex >= 0  && gameStatusIndex < GameResultEvent.GameStatus.values().length) {
                            int round = c.getInt(c.getColumnIndex(Column.round.name()));
                            // Rounds outside 1..3 are skipped here, before addGame would reject
                            // them.
                            if (round < 1 || round> 3) {
                                /* invalid round ... */
                                continue;
                            }
                            gameResults.addGame(GameResultEvent.GameStatus.values()[gameStatusIndex], round);
                        }
                    } while (c.moveToNext());
                }

                c.close();
                db.close();
            }

        } catch (Exception ex) {
            AnalyticsHelper.logCrashlyticsException(ex);
        }
        return gameResults;
    }


    /**
     * Removes every row of the session and returns how many rows went; an error returns 0.
     */
    public int deleteGameResults(String sessionId) {

        int deleted = 0;

        SQLiteDatabase db = getReadableDatabase();
        try {
            db.beginTransaction();
            deleted = db.delete(TABLE_NAME, String.valueOf(Column.session_id) + "=?", new String[]{String.valueOf(sessionId)});
            db.setTransactionSuccessful();
        } catch (SQLiteException ex) {
            AnalyticsHelper.logCrashlyticsException(ex);
        } finally {
            db.endTransaction();
            db.close();
        }

        Logger.d("deleted " + deleted + " games for " + sessionId);

        return deleted;
    }

    public void cleanOldRecords() {
        SQLiteDatabase db = getReadableDatabase();

        StringBuilder builder = new StringBuilder();
        // Deletes rows inserted at least 14 days ago, that is, where ts_l <= now minus
        // 1,209,600,000 ms.
        builder.append("DELETE FROM ").append(TABLE_NAME)
                .append(" WHERE ").append(Column.ts_l.name())
                .append(" <= ").append(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(14)); /* 2 weeks */
        try {
            db.beginTransaction();
            db.execSQL(builder.toString());
            db.setTransactionSuccessful();
        } catch (SQLiteException ex) {
            AnalyticsHelper.logCrashlyticsException(ex);
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Returns one entry per stored row, newest first, so a session with several games appears
     * several times.
     */
    public List<String> getSessionIds() {

        SQLiteDatabase db = getReadableDatabase();
        Cursor c = null;

        List<String> sessionList = new ArrayList<>();

        StringBuilder builder = new StringBuilder();
        builder.append("SELECT ").append(Column.session_id.name());
        builder.append(" FROM ").append(TABLE_NAME);
        builder.append(" ORDER BY ").append(Column.ts_l).append(" DESC");
        try {
            db.beginTransaction();
            c = db.rawQuery(builder.toString(), null);
        } catch (SQLiteException ex) {
            AnalyticsHelper.logCrashlyticsException(ex);
        } finally {
            db.endTransaction();
        }

        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    sessionList.add(c.getString(c.getColumnIndex(Column.session_id.name())));
                } while (c.moveToNext());
            }
            c.close();
        }
        db.close();

        return sessionList;
    }


    /**
     * Selects game_status, round and ts_l for one session, newest first; it returns null when the
     * query throws, and the caller must close the cursor.
     */
    private Cursor getGameResultsCursor(final SQLiteDatabase db, String sessionId) {
        String[] selectArgs = new String[]{String.valueOf(sessionId)};

        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("SELECT ")
                .append(Column.game_status.name())
                .append(", ")
                .append(Column.round.name())
                .append(", ")
                .append(Column.ts_l.name())
                .append(" FROM ").append(TABLE_NAME)
                .append(" WHERE ").append(Column.session_id).append("=?")
                .append(" ORDER BY ").append(Column.ts_l).append(" DESC");

        Cursor c = null;
        try {
            db.beginTransaction();
            c = db.rawQuery(queryBuilder.toString(), selectArgs);
        } catch (SQLiteException ex) {
            AnalyticsHelper.logCrashlyticsException(ex);
        } finally {
            db.endTransaction();
        }
        return c;
    }
}
