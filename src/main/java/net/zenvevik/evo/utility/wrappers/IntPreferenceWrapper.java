/*
 * Integer value stored under one key in a named SharedPreferences file.
 */
package net.zenvevik.evo.utility.wrappers;

import android.content.Context;

public class IntPreferenceWrapper extends PreferenceWrapper<Integer> {

    public IntPreferenceWrapper(Context context, String prefsFile, String prefName) {
        super(context, prefsFile, prefName);
    }

    @Override
    public Integer get() {
        // A missing key reads as 0.
        return getSharedPreferences().getInt(prefName, 0);
    }

    @Override
    public void set(Integer value) {
        // commit writes synchronously; a null value fails when unboxed for putInt.
        getSharedPreferences().edit().putInt(prefName, value).commit();
    }
}
