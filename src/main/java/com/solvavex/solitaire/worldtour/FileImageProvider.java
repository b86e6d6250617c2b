/*
 * Builds an image cache in directory "provider1" that takes 40% of app memory, attaches it to an
 * ImageResizer sized width by height that shows the launcher icon while loading, and registers the
 * instance on the global event bus for StartPrefetch events. The constructor routes through the
 * protected init, so a subclass can override the setup.
 */
package com.solvavex.solitaire.worldtour;

import android.support.v4.app.FragmentActivity;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.async.SimpleTask;
import com.solvavex.bitmap.util.ImageCache;
import com.solvavex.bitmap.util.ImageResizer;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.worldtour.event.StartPrefetch;
import com.squareup.otto.Subscribe;

import net.zenvevik.android.utils.Logger;

public class FileImageProvider {

    private static final String IMAGE_CACHE_DIR = "provider";


    public FileImageProvider(FragmentActivity act, int width, int height) {
        init(act, width, height);
    }

    protected void init(FragmentActivity act, int width, int height) {
        // The cache directory is the constant with "1" appended, giving "provider1".
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(act, IMAGE_CACHE_DIR + "1");

        cacheParams.setMemCacheSizePercent(0.4f); // Set memory cache to 40% of app memory
        // Registration lets the bus deliver StartPrefetch events to the @Subscribe method below.
        GlobalEventBus.get().register(this);

        ImageResizer mImageFetcher = new ImageResizer(act, width, height);
        mImageFetcher.setLoadingImage(R.drawable.ic_launcher);
        mImageFetcher.addImageCache(act.getSupportFragmentManager(), cacheParams);

    }



    protected void loadBitmaps() {

        new SimpleTask(new Runnable() {
            @Override
            public void run() {

            }
        }) {
            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on completion of the SimpleTask started by execute.
                Logger.d("finished loading");
            }
        }.execute();
    }


    @Subscribe
    public void onPrefetch(StartPrefetch event) {
    }
}
