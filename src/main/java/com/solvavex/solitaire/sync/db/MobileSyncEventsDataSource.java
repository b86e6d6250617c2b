/*
 * Keeps analytics sync events in a local SQLite table and moves them through a two-state queue
 * flag: 0 means waiting and 1 means picked up for sending. open() must run before any other call,
 * because every query uses the database it fetches. insertEvent adds rows at 0, and getAllEvents
 * flags every current row as 1 and returns the flagged rows. Afterwards, clearLastSentEvents
 * deletes those rows or resetLastSentEvent puts them back to 0 for a later attempt.
 */
package com.solvavex.solitaire.sync.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solvavex.solitaire.sync.model.MobileSyncEventModel;

import java.util.ArrayList;
import java.util.List;

public class MobileSyncEventsDataSource {

	// Database fields
	private SQLiteDatabase database;
	private MobileSyncSQLiteHelper dbHelper;
	
	public MobileSyncEventsDataSource(Context context) 
	{
		dbHelper = new MobileSyncSQLiteHelper(context);
	}
	
	public void open() 
	{
		// Reopens after close(): closing goes through the helper and leaves this field set, so
		// isOpen() decides rather than a null check.
		if ( database == null || !database.isOpen() )
		{
			database = dbHelper.getWritableDatabase();
		}
	}

	public void close() 
	{
		if (dbHelper != null)
		{
			dbHelper.close();
		}
	}
	
	public void clearLastSentEvents() {
		database.delete(MobileSyncSQLiteHelper.TABLE_SYNC_EVENTS, MobileSyncSQLiteHelper.COLUMN_QUEUED + " = 1" , null);
	}
	
	public void resetLastSentEvent() {
		
		ContentValues values = new ContentValues();
		values.put(MobileSyncSQLiteHelper.COLUMN_QUEUED, 0);
		database.update(MobileSyncSQLiteHelper.TABLE_SYNC_EVENTS, values, MobileSyncSQLiteHelper.COLUMN_QUEUED + " = 1", null);
		
	}
	
	public List<MobileSyncEventModel> getAllEvents() {
		
		List<MobileSyncEventModel> events = new ArrayList<MobileSyncEventModel>();

		Integer minID =  0;
		Cursor cursor = database.rawQuery("SELECT MIN(" + MobileSyncSQLiteHelper.COLUMN_ID + ") as minID FROM " + MobileSyncSQLiteHelper.TABLE_SYNC_EVENTS, null);
		if (cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			minID = cursor.getInt(0);
		}
		cursor.close();
		
		ContentValues values = new ContentValues();
		values.put(MobileSyncSQLiteHelper.COLUMN_QUEUED, 1);
		// Since minID is the smallest id, this marks every row present now as queued; rows
		// inserted after this point stay at 0 and wait for the next batch.
		database.update(MobileSyncSQLiteHelper.TABLE_SYNC_EVENTS, values, "_id >= " + minID, null);
		
		// The newest events come first in the returned list.
		String sortOrder = MobileSyncSQLiteHelper.COLUMN_TIMESTAMP + " DESC";
		cursor = database.query(MobileSyncSQLiteHelper.TABLE_SYNC_EVENTS, 
								new String[]{MobileSyncSQLiteHelper.COLUMN_KEY, MobileSyncSQLiteHelper.COLUMN_VALUE, MobileSyncSQLiteHelper.COLUMN_TIMESTAMP, }, 
								MobileSyncSQLiteHelper.COLUMN_QUEUED + " = 1", 
								null,
								null,
								null, 
								sortOrder);

		if (cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				MobileSyncEventModel event = cursorToEvent(cursor);
				events.add(event);
				cursor.moveToNext();
			}
		}
		cursor.close();
		
		return events;
	}

	public void insertEvent(MobileSyncEventModel event) 
	{
		ContentValues values = new ContentValues();
		values.put(MobileSyncSQLiteHelper.COLUMN_QUEUED, 0);
		values.put(MobileSyncSQLiteHelper.COLUMN_KEY, event.event);
		values.put(MobileSyncSQLiteHelper.COLUMN_VALUE, event.value);
		values.put(MobileSyncSQLiteHelper.COLUMN_TIMESTAMP, event.timestamp);
		
		database.insert(MobileSyncSQLiteHelper.TABLE_SYNC_EVENTS, null,	values);
	}

	/**
	 * Columns are looked up by name, so the projection order in getAllEvents can change freely;
	 * the real value column is read back as a float.
	 */
	private MobileSyncEventModel cursorToEvent(Cursor cursor) {
		
		MobileSyncEventModel model = new MobileSyncEventModel();
		
		model.timestamp = cursor.getLong(cursor.getColumnIndex(MobileSyncSQLiteHelper.COLUMN_TIMESTAMP));
		model.event 	= cursor.getString(cursor.getColumnIndex(MobileSyncSQLiteHelper.COLUMN_KEY));
		model.value   	= cursor.getFloat(cursor.getColumnIndex(MobileSyncSQLiteHelper.COLUMN_VALUE));
		
		return model;
	}
	
}
