package com.solvavex.bitmap.util;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.async.SimpleTask;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.worldtour.event.EndPrefetch;
import com.solvavex.solitaire.worldtour.event.StartPrefetch;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import net.zenvevik.android.utils.Logger;

/**
 * Provides the world tour map images. It listens on the {@link GlobalEventBus}: for every {@link StartPrefetch}
 * it loads the images named by the event's params (image file paths, or drawable ids) into the caches of its
 * image fetchers in the background, then posts {@link EndPrefetch} on the main thread.
 * {@link #clearCache()} drops the images held in memory and stops listening.
 */
public class ImageProvider {

    private static final String IMAGE_CACHE_DIR = "provider";

    private final List<ImageResizer> imageFetchers = new ArrayList<ImageResizer>();

    private volatile boolean cleared;

    public ImageProvider(FragmentActivity act, int width, int height) {
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(act, IMAGE_CACHE_DIR + "1");
        cacheParams.setMemCacheSizePercent(0.4f); // Set memory cache to 40% of app memory

        ImageResizer imageFetcher = new ImageResizer(act, width, height);
        imageFetcher.setLoadingImage(R.drawable.ic_launcher);
        imageFetcher.addImageCache(act.getSupportFragmentManager(), cacheParams);
        imageFetchers.add(imageFetcher);

        GlobalEventBus.get().register(this);
    }

    public List<ImageResizer> getImageFetchers() {
        return imageFetchers;
    }

    public void clearCache() {
        if (!cleared) {
            cleared = true;
            GlobalEventBus.get().unregister(this);
        }
        for (ImageResizer fetcher : imageFetchers) {
            fetcher.clearCache();
        }
    }

    @Subscribe
    public void onPrefetch(StartPrefetch event) {
        final Object[] keys = event.getParams();
        Logger.d("prefetch " + (keys == null ? 0 : keys.length) + " images");

        new SimpleTask(new Runnable() {
            @Override
            public void run() {
                if (keys == null) {
                    return;
                }
                for (Object key : keys) {
                    if (cleared) {
                        return;
                    }
                    for (ImageResizer fetcher : imageFetchers) {
                        fetcher.prefetch(key);
                    }
                }
            }
        }) {
            @Override
            protected void onPostExecute(Void aVoid) {
                if (cleared) {
                    Logger.d("provider cleared, no EndPrefetch");
                    return;
                }
                Logger.d("finished loading");
                GlobalEventBus.get().post(new EndPrefetch(ImageProvider.this));
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
