/*
 * Checks where ShuffleIdHelper gets its deals when the shuffle-from-file feature is on: a
 * downloaded file in the app's shuffle folder, the shipped asset list, or random seeds. Each test
 * turns the feature on and sets the remote file name through the shuffle_ids dimension before
 * building the helper, since the constructor reads both. A missing file starts a download service;
 * a file the helper rejects falls back to the asset and clears the stored file name. tearDown
 * turns the feature off and blanks the file name so the next test starts from defaults.
 */
package com.solvavex.solitaire.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.build.custom.dimension.Dimension;
import com.swrve.sdk.SwrveResource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ShuffleIdHelperTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        Config.set(FeatureDef.FT_SHUFFLE_FROM_FILE.get(), false);
        remoteFile("");
    }

    @Test
    public void theDealsComeFromTheShuffleFileDownloadedFromTheCdn() throws IOException {
        enableRemoteFile("ids_2.txt");
        // The file is written to the folder the download service saves to, so the helper finds it
        // as if it had been downloaded.
        File dir = new File(app.getFilesDir(), ShuffleIdHelper.DIR_SHUFFLE); // where GPService saved it
        dir.mkdirs();
        write(new File(dir, "ids_2.txt"), "3\n1\n111\n222\n333\n");

        ShuffleIdHelper helper = new ShuffleIdHelper(app);

        for (Shuffle shuffle : helper.getShuffleValues()) {
            assertTrue(Arrays.asList(111, 222, 333).contains(shuffle.getShuffle()));
            // Of the three ids in this file, the test expects only 111 to be marked 4K.
            assertEquals(shuffle.getShuffle() == 111, shuffle.is4K());
        }
        // The accepted file's name is stored in the "shuffle" preferences.
        assertEquals("ids_2.txt", app.getSharedPreferences("shuffle", Context.MODE_PRIVATE).getString("file_name", ""));
        // No download is started when the named file is already on disk.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aMissingCdnFileIsDownloadedAndTheShippedSeedsServeMeanwhile() {
        enableRemoteFile("ids_3.txt");

        ShuffleIdHelper helper = new ShuffleIdHelper(app);

        // The file is absent, so the constructor asks the download service for it, passing the CDN
        // url and the local path to save to.
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals("com.solvavex.solitaire.service.GPService", download.getComponent().getClassName());
        assertEquals("https://cdn.gamestudio.example/release-1/static/mobile/shuffle/android/ids_3.txt",
                download.getStringExtra("url"));
        assertEquals(new File(new File(app.getFilesDir(), "shuffle"), "ids_3.txt").getAbsolutePath(),
                download.getStringExtra("file_path"));
        // Until the download lands, the helper serves the shipped asset, which holds 48 seeds of
        // which 24 are 4K.
        assertEquals(48, helper.getAssetValues().values.length); // src/main/assets/shuffle_index.csv
        assertEquals(24, helper.getAssetValues().numValues4k);
    }

    @Test
    public void aBadCdnFileFallsBackToTheShippedSeedsAndWithoutThemTheSeedsAreRandom() throws IOException {
        enableRemoteFile("ids_4.txt");
        File dir = new File(app.getFilesDir(), ShuffleIdHelper.DIR_SHUFFLE);
        dir.mkdirs();
        write(new File(dir, "ids_4.txt"), "3\n0\n111\n222\n333\n"); // no solvable ids: not valid

        ShuffleIdHelper helper = new ShuffleIdHelper(app);
        assertEquals(48, helper.getAssetValues().values.length);
        // The default "x" shows the key is present: the rejected file leaves the stored name as an
        // empty string.
        assertEquals("", app.getSharedPreferences("shuffle", Context.MODE_PRIVATE).getString("file_name", "x"));

        Config.set(FeatureDef.FT_SHUFFLE_FROM_FILE.get(), false);
        // The wrapper hands back the system's assets, in which the app's shipped shuffle list is
        // absent.
        ShuffleIdHelper withoutAsset = new ShuffleIdHelper(new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        });
        assertFalse(withoutAsset.getAssetValues().hasData());
        for (Shuffle shuffle : withoutAsset.getShuffleValues()) {
            assertFalse(shuffle.is4K());
            // With neither a file nor the asset, every seed is random, not 4K, and lies in [1,
            // MAX_SHUFFLE_VALUE).
            assertTrue(shuffle.getShuffle() >= 1 && shuffle.getShuffle() < ShuffleValues.MAX_SHUFFLE_VALUE);
        }
    }

    private static void enableRemoteFile(String name) {
        Config.set(FeatureDef.FT_SHUFFLE_FROM_FILE.get(), true);
        remoteFile(name);
    }

    /** The Swrve resource shuffle_ids, as the app applies it to its dimensions. */
    private static void remoteFile(String name) {
        // Registers a Swrve resource whose "filename" attribute is the name, the value the helper
        // reads for the file to load.
        Dimension.putByDimensionId("shuffle_ids", new SwrveResource(Collections.singletonMap("filename", name)));
    }

    private static void write(File file, String text) throws IOException {
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }
}
