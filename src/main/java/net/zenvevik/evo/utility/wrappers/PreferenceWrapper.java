/*
 * Base for values stored under one key in a private SharedPreferences file; subclasses supply the
 * typed get and set.
 */
package net.zenvevik.evo.utility.wrappers;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class PreferenceWrapper<T> implements ValueWrapper<T> {

    protected final String prefName;
    protected final Context context;
    private final String prefsFile;

    public PreferenceWrapper(Context context, String prefsFile, String prefName) {
        this.context = context;
        this.prefsFile = prefsFile;
        this.prefName = prefName;
    }

    protected SharedPreferences getSharedPreferences() {
        // The preferences are looked up on each call rather than kept, using the context given to
        // the constructor.
        return context.getSharedPreferences(prefsFile, Context.MODE_PRIVATE);
    }
}
