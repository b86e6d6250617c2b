/*
 * Lists the SharedPreferences files the app has written by reading the shared_prefs folder under
 * its data directory.
 */
package net.zenvevik.evo.utility;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PreferencesHelper {
    private static final String PREFS_DIR = "shared_prefs";
    private static final String PREFS_SUFFIX = ".xml";

    /**
     * Names of the app's SharedPreferences files, as {@link Context#getSharedPreferences} takes them
     * (without the ".xml" suffix), in alphabetical order.
     */
    public static List<String> getPreferenceFiles(Context context) {
        List<String> names = new ArrayList<>();
        // list() gives null when the folder does not exist yet or cannot be read; that case yields
        // an empty list.
        String[] files = new File(context.getApplicationInfo().dataDir, PREFS_DIR).list();
        if (files != null) {
            for (String file : files) {
                if (file.endsWith(PREFS_SUFFIX)) {
                    // Only the suffix is cut, so "settings.xml" becomes "settings"; names without
                    // it are skipped.
                    names.add(file.substring(0, file.length() - PREFS_SUFFIX.length()));
                }
            }
        }
        Collections.sort(names);
        return names;
    }
}
