/*
 * Checks that posting StartPrefetch on the global event bus makes ImageProvider load the given
 * drawable into its first fetcher's cache and post exactly one EndPrefetch. The test registers
 * itself as an Otto subscriber, collects EndPrefetch events in a list and polls until one arrives.
 */
package com.solvavex.bitmap.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.worldtour.event.EndPrefetch;
import com.solvavex.solitaire.worldtour.event.StartPrefetch;
import com.solvavex.solitaire.worldtour.model.ResourceSlice;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageProviderTest {

    private final List<EndPrefetch> ends = new ArrayList<>();

    @Subscribe
    public void onEnd(EndPrefetch event) {
        ends.add(event);
    }

    @Test
    public void prefetchesTheMapSlicesAskedForAndAnswersWhenDone() throws InterruptedException {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ImageProvider provider = new ImageProvider(activity, 64, 64);
        GlobalEventBus.get().register(this);
        ResourceSlice slice = new ResourceSlice("slice1", R.drawable.ic_launcher);
        ImageResizer fetcher = provider.getImageFetchers().get(0);
        assertFalse(fetcher.hasImageInCache(slice.getResId()));

        GlobalEventBus.get().post(new StartPrefetch(this).setParams(slice.getResId()));
        // Up to 100 rounds of 20 ms, about two seconds; the sleep gives the loading time, idling
        // the main looper runs what was queued on it, and the loop stops at the first EndPrefetch.
        for (int i = 0; i < 100 && ends.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(1, ends.size());
        assertTrue(fetcher.hasImageInCache(slice.getResId()));
        // Unregistering keeps the bus from calling this test instance after the test ends.
        GlobalEventBus.get().unregister(this);
        provider.clearCache();
    }
}
