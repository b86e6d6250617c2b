package net.zenvevik.core.utils;

import android.app.Activity;
import android.view.View;

/**
 * Typed lookups of views by id, so callers need no casts.
 */
public class Views {

    @SuppressWarnings("unchecked")
    public static <T extends View> T findById(View view, int id) {
        // The unchecked cast only takes effect at the caller's assignment, so a wrong type throws
        // ClassCastException there.
        return (T) view.findViewById(id);
    }

    public static <T extends View> T findById(View view, int id, Class<T> viewClass) {
        // Class.cast throws here when the type is wrong. A null lookup still returns null.
        return viewClass.cast(view.findViewById(id));
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findById(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    public static <T extends View> T findById(Activity activity, int id, Class<T> viewClass) {
        return viewClass.cast(activity.findViewById(id));
    }
}
