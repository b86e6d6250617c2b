/*
 * Keeps a named integer in a preferences file that wraps back to its default value once it reaches
 * resetValue, and inc reports when the counter starts fresh. The file name is fixed at
 * construction, taken either from a SharedPreferencesHelper or passed in directly.
 */
package com.solvavex.solitaire.helpers.persistence;

import android.content.Context;
import android.content.SharedPreferences;

public class Counter {

    private final String prefName;
    private final String fileName;

    private final int defaultValue;
    private final int resetValue;

    public Counter(SharedPreferencesHelper helper, String prefName, int defaultValue, int resetValue) {
        this.fileName = helper.getFile();
        this.prefName = prefName;
        this.defaultValue = defaultValue;
        this.resetValue = resetValue;
    }

    public Counter(SharedPreferencesHelper helper, String prefName, int resetValue) {
        this.fileName = helper.getFile();
        this.prefName = prefName;
        this.defaultValue = 0;
        this.resetValue = resetValue;
    }

    public Counter(String fileName, String prefName, int defaultValue, int resetValue) {
        this.fileName = fileName;
        this.prefName = prefName;
        this.defaultValue = defaultValue;
        this.resetValue = resetValue;
    }

    public boolean inc(Context c) {
        return inc(c, 1);
    }

    public int getCount(Context c){
        SharedPreferences sp = c.getSharedPreferences(fileName, 0);
        int value = sp.getInt(prefName, defaultValue);
        return value;
    }

    /**
     * Returns true when the key did not exist before this call or when the count wrapped. Example
     * with default 0 and reset 3: successive calls store 1 (true, new key), then 2 (false), then 3
     * reaches the limit and stores 0 (true). Any excess over resetValue is dropped, not carried.
     */
    public boolean inc(Context c, int increment) {
        SharedPreferences sp = c.getSharedPreferences(fileName, 0);
        boolean newOrReset = !sp.contains(prefName);

        int value = sp.getInt(prefName, defaultValue);
        value+=increment;
        if (value >= resetValue) {
            newOrReset = true;
            value = defaultValue;
        }

        c.getSharedPreferences(fileName, 0).edit().putInt(prefName, value).apply();
        return newOrReset;
    }
}
