/*
 * String value stored under one key in a named SharedPreferences file.
 */
package net.zenvevik.evo.utility.wrappers;

import android.content.Context;

public class StringPreferenceWrapper extends PreferenceWrapper<String> {

    public StringPreferenceWrapper(Context context, String prefsFile, String prefName) {
        super(context, prefsFile, prefName);
    }

    @Override
    public String get() {
        // A missing key reads as null.
        return getSharedPreferences().getString(prefName, null);
    }

    @Override
    public void set(String value) {
        // commit writes synchronously before returning.
        getSharedPreferences().edit().putString(prefName, value).commit();
    }
}
