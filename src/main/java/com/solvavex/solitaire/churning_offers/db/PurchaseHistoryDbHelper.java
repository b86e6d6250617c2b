/*
 * Owns the SQLite table of purchase records. It creates the table on first open, drops and
 * rebuilds it when the schema version rises, and maps PurchaseData objects to and from rows.
 * Inserts run inside a transaction and close the connection afterwards. Both query methods read
 * every column sorted by timestamp, newest first, and convert each row through cursorToData.
 */
package com.solvavex.solitaire.churning_offers.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.churning_offers.PurchaseData;

import java.util.ArrayList;
import java.util.List;

public class PurchaseHistoryDbHelper extends SQLiteOpenHelper
{
    public static final String TABLE_TRACK_PURCHASES = "trackPurchaseHistory";

    /**
     * These names serve both as ContentValues keys on insert and as the projection that
     * cursorToData reads, so renaming one changes both writes and reads; no column holds
     * magicInventoryAfter.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_SKU = "_sku";
    public static final String COLUMN_PRICE = "_price";
    public static final String COLUMN_PRICE_DISPLAYED = "_priceDisplayed";
    public static final String COLUMN_QUANTITY = "_quantity";
    public static final String COLUMN_TIMESTAMP = "_timestamp";
    public static final String COLUMN_USERID = "_userid";
    public static final String COLUMN_MAGIC_BEFORE = "_magicBefore";

    private static final String DATABASE_NAME = "purchaseHistory.db";
    /**
     * Raising this number makes onUpgrade run on existing installs, which deletes every stored
     * purchase.
     */
    private static final int DATABASE_VERSION = 3;

    public PurchaseHistoryDbHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /** Database creation sql statement */
    private static final String DATABASE_CREATE = "create table "
            + TABLE_TRACK_PURCHASES
            + "(" + COLUMN_ID + " integer primary key autoincrement,"
            + COLUMN_SKU + " text not null,"
            + COLUMN_QUANTITY + " real not null,"
            + COLUMN_TIMESTAMP + " integer not null,"
            + COLUMN_PRICE + " text not null,"
            + COLUMN_PRICE_DISPLAYED  + " text not null,"
            + COLUMN_MAGIC_BEFORE  + " integer not null,"
            + COLUMN_USERID + " text not null"
            + ");";

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(PurchaseHistoryDbHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // There is no migration: the old table and all its rows are dropped before onCreate builds
        // the current schema.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TRACK_PURCHASES);
        onCreate(db);
    }

    public void insertPurchaseDetails(PurchaseData p)
    {
        // A null record is ignored without any logging, so nothing is written.
        if(p == null)
            return;

        SQLiteDatabase db = getReadableDatabase();

        try
        {
            // The transaction commits only if setTransactionSuccessful is reached. On a
            // SQLiteException that call is skipped, so endTransaction rolls back and the error
            // goes to crash reporting instead of the caller.
            db.beginTransaction();

            ContentValues v = new ContentValues();

            v.put(COLUMN_SKU, p.sku);
            v.put(COLUMN_PRICE, p.priceUSD);
            v.put(COLUMN_PRICE_DISPLAYED, p.displayedPrice);
            v.put(COLUMN_QUANTITY, p.quantity);
            v.put(COLUMN_TIMESTAMP, p.transactionDate);
            v.put(COLUMN_USERID, p.userId);
            // magicInventoryAfter is not written, because the table has no column for it.
            v.put(COLUMN_MAGIC_BEFORE, p.magicInventoryBefore);

            // insert reports failure by returning -1 rather than throwing. A row rejected by a not
            // null column, such as one with a null sku, is therefore dropped without reaching the
            // catch block.
            db.insert(TABLE_TRACK_PURCHASES, null, v);

            db.setTransactionSuccessful();
        }
        catch (SQLiteException e)
        {
            AnalyticsHelper.logCrashlyticsException(e);
        }
        finally {
            db.endTransaction();

            // The connection is closed after each insert, so the next helper call opens it again.
            db.close();
        }
    }

    public void update(PurchaseData p)
    {
        ContentValues v = new ContentValues();

        v.put(COLUMN_TIMESTAMP, p.transactionDate);

        SQLiteDatabase db = getReadableDatabase();
        db.update(TABLE_TRACK_PURCHASES, v, COLUMN_TIMESTAMP, null);
    }

    public List<PurchaseData> getAllPurchaseData()
    {
        List<PurchaseData> data = new ArrayList<>();

        Integer quantity = 0;

        SQLiteDatabase db = getReadableDatabase();

        // Rows come back newest first by timestamp. All eight columns are requested because
        // cursorToData looks each one up by name.
        Cursor cursor = db.query(TABLE_TRACK_PURCHASES, new String[] { COLUMN_ID, COLUMN_PRICE, COLUMN_QUANTITY, COLUMN_SKU, COLUMN_TIMESTAMP, COLUMN_USERID, COLUMN_MAGIC_BEFORE, COLUMN_PRICE_DISPLAYED}, null, null, null, null, COLUMN_TIMESTAMP + " DESC");

        // An empty table skips the loop and returns an empty list, not null.
        if(cursor.getCount() > 0)
        {
            cursor.moveToFirst();

            while (!cursor.isAfterLast())
            {
                PurchaseData p = cursorToData(cursor);

                data.add(p);
                cursor.moveToNext();
            }
        }

        cursor.close();

        return data;
    }

    public PurchaseData getLastPurchase()
    {
        // Starts as a blank record, so an empty table yields an object with null strings and zero
        // numbers instead of null. A null sku marks that case, since stored rows cannot have one.
        PurchaseData data = new PurchaseData();

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_TRACK_PURCHASES, new String[] { COLUMN_ID, COLUMN_PRICE, COLUMN_QUANTITY, COLUMN_SKU, COLUMN_TIMESTAMP, COLUMN_USERID, COLUMN_MAGIC_BEFORE, COLUMN_PRICE_DISPLAYED}, null, null, null, null, COLUMN_TIMESTAMP + " DESC");

        if(cursor.getCount() > 0)
        {
            // Only the first row of the descending sort is read, which is the one with the highest
            // timestamp.
            cursor.moveToFirst();
            data = cursorToData(cursor);
        }

        cursor.close();

        return data;
    }

    public void deleteHistory()
    {
        SQLiteDatabase db = getReadableDatabase();
        db.delete(TABLE_TRACK_PURCHASES, COLUMN_ID, null);
    }

    private PurchaseData cursorToData(Cursor cursor)
    {
        PurchaseData data = new PurchaseData();

        // getColumnIndex returns -1 for a name missing from the projection, so each column read
        // here must be in the caller's query list. magicInventoryAfter stays 0 in every record
        // read back.
        data.sku = cursor.getString(cursor.getColumnIndex(COLUMN_SKU));
        data.priceUSD = cursor.getDouble(cursor.getColumnIndex(COLUMN_PRICE));
        data.quantity = cursor.getInt(cursor.getColumnIndex(COLUMN_QUANTITY));
        data.userId = cursor.getString(cursor.getColumnIndex(COLUMN_USERID));
        data.transactionDate = cursor.getLong(cursor.getColumnIndex(COLUMN_TIMESTAMP));
        data.magicInventoryBefore = cursor.getInt(cursor.getColumnIndex(COLUMN_MAGIC_BEFORE));
        data.displayedPrice = cursor.getString(cursor.getColumnIndex(COLUMN_PRICE_DISPLAYED));

        return data;
    }
}
