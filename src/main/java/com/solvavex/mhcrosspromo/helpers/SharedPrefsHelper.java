/*
 * Stores the last request hash under one key in a private preferences file. Reads return an empty
 * string until a hash has been saved.
 */
package com.solvavex.mhcrosspromo.helpers;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsHelper {

    private SharedPreferences prefs;

    public SharedPrefsHelper(Context context) {
        this.prefs = context.getSharedPreferences("com.solvavex.mhcrosspromo", Context.MODE_PRIVATE);
    }

    public void setLastRequestHash(String hash) {
        prefs.edit().putString("hash", hash).apply();
    }

    public String getLastRequestHash() {
        return prefs.getString("hash", "");
    }

}
