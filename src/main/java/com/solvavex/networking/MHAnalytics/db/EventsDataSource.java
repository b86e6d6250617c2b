package com.solvavex.networking.MHAnalytics.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solvavex.networking.MHAnalytics.models.EventModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Class used to do database operations
 */
public class EventsDataSource {

    // Database fields
    private SQLiteDatabase database;
    private MHAnalyticsSQLiteHelper dbHelper;
    /**
     * The batch window covers ids from minID through minID + 50 inclusive, so up to 51 rows. For
     * example, a minimum id of 7 selects ids 7 to 57; deleted ids leave gaps.
     */
    private static int MAX_EVENTS_BATCH = 50;
    private String[] allColumns = {
            MHAnalyticsSQLiteHelper.COLUMN_KEY,
            MHAnalyticsSQLiteHelper.COLUMN_VALUE,
            MHAnalyticsSQLiteHelper.COLUMN_TIMESTAMP
    };

    /**
     * Constructor for EventsDataSource class
     * @param context - Context needed for MHAnalyticsSQLiteHelper object
     */
    public EventsDataSource(Context context) {
        dbHelper = new MHAnalyticsSQLiteHelper(context);
    }

    /**
     * Call in constructor to open a database if is possible
     */
    public void open() {
        // Safe to call repeatedly; an already open database is reused.
        if (this.database == null || !this.database.isOpen()) {
            this.database = dbHelper.getWritableDatabase();
        }
    }

    /**
     * Close database to prevent memory leaks
     */
    public void close() {
        if (this.dbHelper != null) {
            this.dbHelper.close();

        }
    }

    /**
     * Job is done... here we will delete all events that were send to analytics succesful
     */
    public void clearLastSentEvents() {
        this.database.delete(MHAnalyticsSQLiteHelper.TABLE_EVENTS, MHAnalyticsSQLiteHelper.COLUMN_QUEUED + " = 1", null);
    }

    /**
     * Job is NOT done... we will reset queued state to unqueued if send was not succesful
     */
    public void resetLastSentEvent() {

        ContentValues values = new ContentValues();
        values.put(MHAnalyticsSQLiteHelper.COLUMN_QUEUED, 0);

        this.database.update(MHAnalyticsSQLiteHelper.TABLE_EVENTS, values,
                MHAnalyticsSQLiteHelper.COLUMN_QUEUED + " = 1", null);

    }

    /**
     * Return list of unsent (unqueued) events, plus update queued state to batch events to next processing.
     * @return List of events (List of Models.EventModel)
     */
    public List<EventModel> getAllEvents() {

        List<EventModel> events = new ArrayList<>();

        // On an empty table the aggregate still returns one row with NULL. getInt reads that as 0,
        // and the update below then matches nothing.
        Cursor cursorMin = this.database.rawQuery("SELECT MIN(_id) as minID FROM events", null);

        Integer minID = 0;

        if (cursorMin.getCount() > 0) {
            cursorMin.moveToFirst();
            minID = cursorMin.getInt(0);
        }

        cursorMin.close();

        ContentValues values = new ContentValues();
        // Side effect: rows in the window are marked as queued. Every call must be followed by
        // clearLastSentEvents or resetLastSentEvent.
        values.put(MHAnalyticsSQLiteHelper.COLUMN_QUEUED, 1);

        // filter big batch of data to send it in some steps.
        this.database.update(MHAnalyticsSQLiteHelper.TABLE_EVENTS, values,
                MHAnalyticsSQLiteHelper.COLUMN_ID + " >= " + minID + " AND " + (minID + MAX_EVENTS_BATCH) + " >= " + MHAnalyticsSQLiteHelper.COLUMN_ID, null);

        // This returns every queued row, newest first, including rows queued by earlier calls that
        // were never cleared.
        Cursor cursor = this.database.query(MHAnalyticsSQLiteHelper.TABLE_EVENTS,
                allColumns, MHAnalyticsSQLiteHelper.COLUMN_QUEUED + " = 1", null, null, null, MHAnalyticsSQLiteHelper.COLUMN_TIMESTAMP + " DESC");

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                EventModel event = cursorToEvent(cursor);
                events.add(event);
                cursor.moveToNext();
            }
        }

        // make sure to close the cursor
        cursor.close();
        return events;

    }

    /**
     * Save event to local SQLite database
     * @param event Event to store
     */
    public void insertEvent(EventModel event) {

        ContentValues values = new ContentValues();
        // New rows start unqueued and wait for the next batch window.
        values.put(MHAnalyticsSQLiteHelper.COLUMN_QUEUED, 0);
        values.put(MHAnalyticsSQLiteHelper.COLUMN_KEY, event.event);
        values.put(MHAnalyticsSQLiteHelper.COLUMN_VALUE, event.value);
        values.put(MHAnalyticsSQLiteHelper.COLUMN_TIMESTAMP, event.timestamp);

        // The key and value columns are NOT NULL, so a null name or value makes the insert return
        // -1 and nothing is stored.
        this.database.insert(MHAnalyticsSQLiteHelper.TABLE_EVENTS, null, values);
    }

    /**
     * Helper method for transform data read from database to EventModel object
     * @param cursor
     * @return EventModel object
     */
    private EventModel cursorToEvent(Cursor cursor) {

        EventModel event = new EventModel();

        event.timestamp = cursor.getLong(cursor.getColumnIndex(MHAnalyticsSQLiteHelper.COLUMN_TIMESTAMP));
        event.event = cursor.getString(cursor.getColumnIndex(MHAnalyticsSQLiteHelper.COLUMN_KEY));
        event.value = cursor.getString(cursor.getColumnIndex(MHAnalyticsSQLiteHelper.COLUMN_VALUE));

        return event;

    }

}
