package com.solvavex.solitaire.social.facebook;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.toolbox.DiskBasedCache;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 *
 * InviteFriendsCache:
   This singleton class is used in the context of the face book "invite friends" feature so the app remembers if it has
   already invited a given friend (i.e a friend from the list of facebook friends of this user) into the game and, if yes, when that happened
 */
public class InviteFriendsCache {
    /**
     * A directory under the app cache dir, which the system may clear, losing recorded cooldowns.
     */
    public static final String FILE_NAME = "inviteFriendsCache";

    private static InviteFriendsCache instance;
    Cache cache;
    public static final long COOLDOWN_INVITE = TimeUnit.DAYS.toMillis(1);

    /**
     * Created on the first call; later calls ignore their context.
     */
    public static InviteFriendsCache get(Context context) {
        if (instance == null) {
            instance = new InviteFriendsCache(context);
        }
        return instance;
    }

    private InviteFriendsCache(Context context) {
        // Capped at 512 * 1024 = 524288 bytes.
        cache = new DiskBasedCache(new File(context.getCacheDir(), FILE_NAME), 512 * 1024);
        // Loads entries already on disk so earlier invites count.
        cache.initialize();
    }

    public void onInvitedFriends(Set<String> uids) {
        Cache.Entry entry;
        for (String uid : uids) {
            entry = new Cache.Entry();
            // An 8-byte big-endian timestamp in milliseconds, one entry per uid; re-inviting
            // overwrites it.
            entry.data = ByteBuffer.allocate(Long.SIZE/Byte.SIZE).putLong(System.currentTimeMillis()).array();
            cache.put(uid, entry);
        }
    }

    public boolean isOnCooldown(String uid) {
        boolean res = false;
        if (uid != null) {

            Cache.Entry entry = cache.get(uid);

            if (entry != null) {
                long timestamp;
                try {
                    timestamp = ByteBuffer.wrap(entry.data).getLong();
                    // Example: invited at t, this is true at t + 23h and false from t + 24h.
                    // Unreadable data counts as not on cooldown.
                    res = timestamp + COOLDOWN_INVITE > System.currentTimeMillis();
                } catch (Exception e) {
                    res = false;
                }
            }
        }
        return res;
    }
}
