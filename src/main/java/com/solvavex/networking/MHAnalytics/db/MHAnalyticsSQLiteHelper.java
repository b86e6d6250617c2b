/*
 * Defines the SQLite schema for one events table holding key, value, timestamp and a queued flag,
 * and creates it through SQLiteOpenHelper's onCreate hook; a version change drops and rebuilds the
 * table, discarding stored events.
 */
package com.solvavex.networking.MHAnalytics.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * MHAnalyticsSQLiteHelper custom class extended from SQLiteOpenHelper
 */
public class MHAnalyticsSQLiteHelper extends SQLiteOpenHelper {

    public static final String TABLE_EVENTS = "events";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_KEY = "_key";
    public static final String COLUMN_VALUE = "_value";
    public static final String COLUMN_TIMESTAMP = "_timestamp";
    /**
     * Integer flag: rows are inserted with 0 and set to 1 while taken into a send batch.
     */
    public static final String COLUMN_QUEUED = "_queued";

    private static final String DATABASE_NAME = "mhad.db";
    /**
     * Raising this makes onUpgrade run on existing installs, deleting every stored event.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * AUTOINCREMENT keeps ids rising, which the id-range batching relies on.
     */
    private static final String DATABASE_CREATE = "create table "
            + TABLE_EVENTS + "(" + COLUMN_ID
            + " integer primary key autoincrement,"
            + COLUMN_KEY + " text not null,"
            + COLUMN_VALUE + " text not null,"
            + COLUMN_TIMESTAMP + " integer not null,"
            + COLUMN_QUEUED + " integer not null"
            + ");";

    public MHAnalyticsSQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Log.w(MHAnalyticsSQLiteHelper.class.getName(), "Upgrading database from version " + oldVersion
                + " to " + newVersion + ", which will destroy all old data");
        // The drop must come first, since the create statement has no IF NOT EXISTS and would fail
        // on an existing table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENTS);
        onCreate(db);

    }

}
