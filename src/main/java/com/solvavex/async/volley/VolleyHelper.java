package com.solvavex.async.volley;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Collections;

import net.zenvevik.android.utils.Logger;

/**
 * Cached GET requests through one Volley {@link RequestQueue}, whose disk cache lives in the app's cache dir.
 * The same disk cache keeps the bodies stored under a key of the caller's choosing ({@link #cache} / {@link #getCached}).
 */
public class VolleyHelper {

    private static final String CACHE_DIR = "volley";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static RequestQueue requestQueue;

    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            File cacheDir = new File(context.getApplicationContext().getCacheDir(), CACHE_DIR);
            DiskBasedCache cache = new DiskBasedCache(cacheDir);
            // read the cache index now, so the cache can be used right away from this thread
            cache.initialize();
            requestQueue = new RequestQueue(cache, new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
        return requestQueue;
    }

    /**
     * GET the url as a string. The copy Volley cached for the url is used while it is fresh;
     * with invalidate, the cached copy is marked expired first, so the body is read from the network.
     * The listeners are called on the main thread.
     */
    public static void getString(Context context, String url, boolean invalidate, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        RequestQueue queue = getRequestQueue(context);
        if (invalidate) {
            queue.getCache().invalidate(url, true);
        }
        Logger.d("volley GET " + url + " invalidate " + invalidate);
        queue.add(new StringRequest(url, listener, errorListener));
    }

    /**
     * Stores a body in the disk cache under key.
     */
    public static void cache(Context context, String key, String value) {
        if (value == null) {
            return;
        }
        Cache.Entry entry = new Cache.Entry();
        entry.data = value.getBytes(UTF_8);
        entry.serverDate = System.currentTimeMillis();
        entry.responseHeaders = Collections.emptyMap();
        getRequestQueue(context).getCache().put(key, entry);
    }

    /**
     * @return the body stored by {@link #cache} under key, or null if there is none
     */
    public static String getCached(Context context, String key) {
        Cache.Entry entry = getRequestQueue(context).getCache().get(key);
        if (entry == null || entry.data == null) {
            return null;
        }
        return new String(entry.data, UTF_8);
    }
}
