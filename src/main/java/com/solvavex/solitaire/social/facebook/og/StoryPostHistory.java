/*
 * Counts posts per key in the og_story preference file by listening on the global event bus. Each
 * instance reads the stored count when built and registers itself. On the first FacebookPostEvent
 * it unregisters, and only a post gesture writes the count plus one back under its key.
 */
package com.solvavex.solitaire.social.facebook.og;

import android.content.Context;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.solitaire.events.FacebookPostEvent;
import com.solvavex.solitaire.helpers.persistence.SharedPreferencesHelper;
import com.squareup.otto.Subscribe;

public class StoryPostHistory {
    public static final String FILE_NAME = "og_story";
    SharedPreferencesHelper helper;
    int postCount;

    String key = "default";

    public StoryPostHistory(Context c, String key) {
        helper = new SharedPreferencesHelper(c, FILE_NAME);
        GlobalEventBus.get().register(this);
        this.key = key;
        this.postCount = getPostCount();
    }

    @Subscribe
    public void onFacebookPost(FacebookPostEvent e) {
        // Unregisters on any gesture, so one instance records at most one post.
        GlobalEventBus.get().unregister(this);
        if ("post".equals(e.getGesture())) {
            helper.getSharedPrefs().edit().putInt(key, postCount + 1).apply();
        }
    }

    public int getPostCount() {
        return helper.getSharedPrefs().getInt(key, 0);
    }

    public static void clearAll(Context c) {
        SharedPreferencesHelper sp = new SharedPreferencesHelper(c, FILE_NAME);
        // Removes every key in the file, not just one story's count.
        sp.getSharedPrefs().edit().clear().apply();
    }
}
