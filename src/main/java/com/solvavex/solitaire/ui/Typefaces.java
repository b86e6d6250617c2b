package com.solvavex.solitaire.ui;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

import net.zenvevik.android.utils.Logger;

/**
 * Cache of the typefaces loaded from the assets; each font file is loaded only once.
 */
public class Typefaces {

    private static final Map<String, Typeface> cache = new HashMap<String, Typeface>();

    /**
     * @param assetPath path of the font inside the assets, e.g. "roboto/Roboto-Regular.ttf"
     * @return the typeface, or null if it could not be loaded
     */
    public static Typeface get(Context c, String assetPath) {
        synchronized (cache) {
            if (!cache.containsKey(assetPath)) {
                try {
                    cache.put(assetPath, Typeface.createFromAsset(c.getAssets(), assetPath));
                } catch (Exception e) {
                    Logger.e("could not load typeface " + assetPath + ": " + e.getMessage());
                    return null;
                }
            }
            return cache.get(assetPath);
        }
    }
}
