/*
 * Gives one shared entry point for recording and reading purchases. getInstance builds it once
 * around a database helper. storePurchase turns a store item and the current magic total into a
 * PurchaseData row, and the read methods pass straight through to the helper. The helper fetches
 * its own database handle in each call, so open and close only manage the cached handle here and
 * the helper's connection.
 */
package com.solvavex.solitaire.churning_offers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.solvavex.solitaire.churning_offers.db.PurchaseHistoryDbHelper;
import com.solvavex.solitaire.helpers.CurrencyConverter;
import com.solvavex.solitaire.models.MagicStoreItem;
import com.solvavex.solitaire.models.User;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class PurchaseHistory
{
    private static PurchaseHistory _instance = null;

    private PurchaseHistoryDbHelper dbHelper;
    private SQLiteDatabase database;

    /**
     * Creates the instance lazily on the first call. Later calls ignore the Context passed in and
     * return the same object.
     */
    public static PurchaseHistory getInstance(Context c)
    {
        if(_instance == null)
            _instance = new PurchaseHistory(c);

        return _instance;
    }

    private PurchaseHistory(Context c)
    {
        dbHelper = new PurchaseHistoryDbHelper(c);
    }

    /**
     * Opens a writable database if none is open yet.
     */
    public void open()
    {
        if(database == null || !database.isOpen())
            database = dbHelper.getWritableDatabase();
    }

    /**
     * Closes the database helper.
     */
    public void close()
    {
        if(dbHelper != null)
            dbHelper.close();
    }

    public void storePurchase(Context c, MagicStoreItem item, int totalMagic)
    {
        PurchaseData data = new PurchaseData();

        User u = new User(c);

        data.sku = item.getId();
        data.quantity = item.getQuantity();
        data.priceUSD = CurrencyConverter.convertToUSD(item.getCurrency(), item.getPriceValue());
        data.displayedPrice = item.getPriceDisplay();

        // Users without a Facebook id get an empty string, because the user id column is declared
        // not null.
        if(u.getFacebookId() != null)
            data.userId = u.getFacebookId();
        else
            data.userId = "";

        // Stored in seconds rather than milliseconds: 5,000 ms becomes 5.
        data.transactionDate = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        // Treats totalMagic as the amount after the purchase and derives the earlier amount by
        // subtraction: a total of 150 after buying 50 gives 100 before.
        data.magicInventoryBefore = totalMagic - item.getQuantity();
        data.magicInventoryAfter = totalMagic;

        dbHelper.insertPurchaseDetails(data);
    }

    public void updatePurchase(Context c, long ts)
    {
        PurchaseData data = new PurchaseData();

        // Only the timestamp is set; every other field keeps its default, and the helper writes
        // just this value.
        data.transactionDate = ts;

        dbHelper.update(data);
    }

    public List<PurchaseData> getData()
    {
        return dbHelper.getAllPurchaseData();
    }

    public PurchaseData getLastPurchase()
    {
        return dbHelper.getLastPurchase();
    }
}
