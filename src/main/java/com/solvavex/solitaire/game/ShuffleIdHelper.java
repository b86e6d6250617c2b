/*
 * Picks the shuffle ids used for each three-round tourney. The constructor chooses a source once:
 * first a shuffle file named by remote config, which a background service downloads to internal
 * storage when it is absent, and otherwise the bundled CSV asset. Only a source that passes
 * ShuffleValues.hasData is kept. A persisted index in the "shuffle" preferences walks through
 * FIXED_SHUFFLE three at a time. Once that index passes the end, shuffles are drawn from the
 * loaded values using per-round 4k chances, or made up at random when nothing loaded.
 */
package com.solvavex.solitaire.game;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.solvavex.android.util.FileUtil;
import com.solvavex.async.AsyncCallback;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.build.UrlConfig;
import com.solvavex.build.custom.dimension.DimensionDef;
import com.solvavex.build.custom.dimension.DimensionId;
import com.solvavex.build.custom.dimension.IntegerDimension;
import com.solvavex.build.custom.dimension.StringDimension;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.game.ai.AiPlayTimingResult;
import com.solvavex.solitaire.service.GPService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Arrays;

import net.zenvevik.android.utils.Logger;

public class ShuffleIdHelper {
    public static final String DIR_SHUFFLE = "shuffle";

    //== dimensions ==
    public static final StringDimension FILE_SHUFFLE = new StringDimension(DimensionId.shuffle_ids, DimensionDef.StringKey.filename);

    /**
     * Per-round percentage chance of drawing from the 4k part of the shuffle list;
     * getRandomShuffle clamps it to 0..100.
     */
    public static final IntegerDimension ROUND_1_SHUFFLE_DISTRIBUTION_4K = new IntegerDimension(DimensionId.tourney_shuffle_distribution_4k, DimensionDef.IntegerKey.round_1);
    public static final IntegerDimension ROUND_2_SHUFFLE_DISTRIBUTION_4K = new IntegerDimension(DimensionId.tourney_shuffle_distribution_4k, DimensionDef.IntegerKey.round_2);
    public static final IntegerDimension ROUND_3_SHUFFLE_DISTRIBUTION_4K = new IntegerDimension(DimensionId.tourney_shuffle_distribution_4k, DimensionDef.IntegerKey.round_3);

    public static final String PREF_FILE = "shuffle";
    public static final String PREF_KEY_SHUFFLE_FILE = "file_name";

    public static final int FIRST_GAME_SHUFFLE = 23016;
    /**
     * Served in order, three per tourney, before any loaded or random shuffle; each one is marked
     * as 4k.
     */
    public static final int[] FIXED_SHUFFLE = new int[] {
    		383,
    		289,
    		188,
    		4,
    		124,
    		7,

    		441,
    		468,
    		888,
    		952,
    		1099,
    		1131,

    		1146,
    		1302,
    		1447,
    		2227,
    		16168,
    		31757,

    		47113,
    		47853,
    		53870,
    		57128,
    		64457,
    };
    /**
     * Starts empty, so hasData is false; it is replaced only by a loaded set that passes hasData,
     * so callers never get a set that failed validation.
     */
    ShuffleValues values = new ShuffleValues();
    private Context context;

    public ShuffleIdHelper(Context context) {
        this.context = context;
        // Name of the file last confirmed on disk, or empty if there is none or if the last one
        // failed to parse.
        String shufflesFileName = getSharedPrefs().getString(PREF_KEY_SHUFFLE_FILE, "");
        String remoteFileName = FILE_SHUFFLE.get();
        if (Config.enabled(FeatureDef.FT_SHUFFLE_FROM_FILE) && !TextUtils.isEmpty(remoteFileName)) {
            // A new remote name takes effect only once its file is on disk; until the download
            // finishes, this session keeps using the previously stored file.
            if (!shufflesFileName.equals(remoteFileName)) {
                File shuffleFile = new File(FileUtil.getInternalDir(context, DIR_SHUFFLE), remoteFileName);
                if (shuffleFile.exists()) {
                    Logger.d("remote file already downloaded " + remoteFileName);
                    getSharedPrefs().edit().putString(PREF_KEY_SHUFFLE_FILE, remoteFileName).apply();
                    shufflesFileName = remoteFileName;
                }
                else {
                    Logger.d("remote file doesn't exist, downloading " + remoteFileName);
                    // The download target is the same internal path that loadIdsFromFile reads, so
                    // a later construction finds the file through the exists check.
                    Intent intent = GPService.getDownloadFileIntent(context, UrlConfig.CDN_SHUFFLE.get() + remoteFileName, shuffleFile.getAbsolutePath());
                    context.startService(intent);
                }
            }
        }
        if (Config.enabled(FeatureDef.FT_SHUFFLE_FROM_FILE) && !TextUtils.isEmpty(shufflesFileName)) {
            Logger.d("try load shuffles from file " + shufflesFileName);
            ShuffleValues values = loadIdsFromFile(context, shufflesFileName);
            if (values.hasData()) {
                this.values = values;
                Logger.d("loaded shuffles from file " + shufflesFileName);
                GoogleAnalyticsHandler.trackShuffleFile(shufflesFileName);
            }
            else {
                // Clearing the stored name makes the next construction redo the remote-name check
                // instead of reusing this file; this session falls through to the asset.
                getSharedPrefs().edit().putString(PREF_KEY_SHUFFLE_FILE, "").apply();
                Crashlytics.logException(new RuntimeException(" invalid file " + shufflesFileName + ", retry"));
            }
        }
        // Also reached when the feature is off or no file name is stored; if the asset fails too,
        // values stays empty and getShuffleValues returns random shuffles.
        if (!values.hasData()) {
        	Logger.d("try load shuffles from asset ");
            ShuffleValues values = loadAssetIds(context);
            if (values.hasData()) {
                this.values = values;
            	Logger.d("loaded shuffles from assets " + shufflesFileName);
            }
        }
    }

    private SharedPreferences getSharedPrefs() {
        return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    public int getIndex() {
        return getSharedPrefs().getInt("index", 0);
    }

    private void setIndex(int index) {
        // commit writes synchronously, so the advanced index is saved before the shuffles are
        // handed out.
        getSharedPrefs().edit().putInt("index", index).commit();
    }

    /**
     * Advances by three, one slot per tourney round.
     */
    public void incIndexTourney() {
      setIndex(getIndex() + 3);
    }

    private Shuffle getFixedShuffle(int index) {
       // Modulo wraps indexes near the end: with index 21, the three picks are entries 21, 22 and
       // 0.
       return new Shuffle(true, FIXED_SHUFFLE[index % FIXED_SHUFFLE.length]);
    }

    private static final String SHUFFLE_CSV_FILE = "shuffle_index.csv";
    /**
     * Any failure, such as a missing file, is logged and yields an empty ShuffleValues, which the
     * constructor treats as invalid.
     */
    private ShuffleValues loadIdsFromFile(Context context, String fileName)
    {
    	long start = System.currentTimeMillis();
        File shuffleFile = new File(FileUtil.getInternalDir(context, DIR_SHUFFLE), fileName);
        try {
            return readShuffleIds(new FileInputStream(shuffleFile));
        }
        catch (Exception e) {
            AnalyticsHelper.logCrashlyticsException(e);
            return new ShuffleValues();
        }
    }

    /**
     * Returns empty values on any open or read error.
     */
    private ShuffleValues loadAssetIds(Context context) {
        AssetManager assetManager = context.getAssets();
        try {
            InputStream inputStream = assetManager.open(SHUFFLE_CSV_FILE);
            return readShuffleIds(inputStream);
        }
        catch (Exception e) {
            AnalyticsHelper.logCrashlyticsException(e);
        }
        return new ShuffleValues();
    }

    // Line 1: number of ids, line 2: number of 4k ids, then one id per line
    private ShuffleValues readShuffleIds(InputStream inputStream) {
        ShuffleValues values = new ShuffleValues();
        if (inputStream != null) {
            long start = System.currentTimeMillis();
        	
            int index = 0;
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("UTF-8")));
            String line = null;
            try {
                while (((line = reader.readLine()) != null)) {
                    int num = Integer.parseInt(line);
                    // The count is capped at MAX_SHUFFLE_VALUE, which bounds the array size; slots
                    // the file never fills stay 0.
                    if (index == 0) values.values = new int[Math.min(num, ShuffleValues.MAX_SHUFFLE_VALUE)];
                    else if (index == 1) values.numValues4k = num;
                    else if (values.values != null && index - 2 < values.values.length) values.values[index - 2] = num;
                    else break;
                    index++;
                }
            }
            catch (Exception e) {
                // A non-numeric line ends parsing and keeps whatever was read so far; hasData then
                // decides whether that partial result is usable.
                e.printStackTrace();
                AnalyticsHelper.logCrashlyticsException(e);
            }
            finally {
                try {
                    // Closing the reader also closes the underlying stream, on both success and
                    // failure.
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            Logger.d("finished loading ids " + (System.currentTimeMillis() - start));
        }
        return values;
    }

    /**
     * True while the persisted index still points inside FIXED_SHUFFLE.
     */
    public boolean hasFixedShuffle() {
      return getIndex() < FIXED_SHUFFLE.length;
    }

    /**
     * Returns three shuffles for a tourney and advances the index by three; once the fixed list is
     * used up, it delegates to getShuffleValues, which leaves the index unchanged.
     */
    public Shuffle[] getFixedShuffleValues() {
      int index = getIndex();
      if (index >= FIXED_SHUFFLE.length) {
          return getShuffleValues();
      }

      Shuffle[] shuffles = new Shuffle[]{
         getFixedShuffle(index),
              getFixedShuffle(index + 1),
              getFixedShuffle(index + 2)
      };
      Logger.d("returning " + Arrays.toString(shuffles));
      incIndexTourney();
      return shuffles;
    }

    public ShuffleValues getAssetValues() {
    	return values;
    }

    /**
     * Each round rolls its own 4k chance from remote config; with no valid loaded data, all three
     * are random non-4k shuffles.
     */
    public Shuffle[] getShuffleValues() {
        Shuffle[] shuffles;
        if (values.hasData()) {
            shuffles = new Shuffle[]{
                    values.getRandomShuffle(ROUND_1_SHUFFLE_DISTRIBUTION_4K.get(), "round_1"),
                    values.getRandomShuffle(ROUND_2_SHUFFLE_DISTRIBUTION_4K.get(), "round_2"),
                    values.getRandomShuffle(ROUND_3_SHUFFLE_DISTRIBUTION_4K.get(), "round_3")
            };
            Logger.d("returning values " + Arrays.toString(shuffles));
	    }
	    else {
            shuffles = new Shuffle[] {
                    ShuffleValues.randomShuffle(),
                    ShuffleValues.randomShuffle(),
                    ShuffleValues.randomShuffle()
            };
            Logger.d("returning random " + Arrays.toString(shuffles));
	    }
        return shuffles;
	}

    /**
     * Runs a PlaySequence on shuffle 233 and logs the elapsed whole seconds when its callback
     * fires.
     */
    public void testSingle() {
        final long start = System.currentTimeMillis();
        PlaySequence seq = new PlaySequence(233,  50, new AsyncCallback<AiPlayTimingResult>() {
            @Override
            public void onFinish(AiPlayTimingResult status) {
                Logger.d("test single shuffle 233 " + ((System.currentTimeMillis() - start) / 1000l));
            }
        });
        seq.start();
    }

    /**
     * The same timing check, run over every loaded shuffle via startAllShuffles.
     */
    public void test() {
        final long start = System.currentTimeMillis();
        PlaySequence seq = new PlaySequence(values, 50, new AsyncCallback<AiPlayTimingResult>() {
            @Override
            public void onFinish(AiPlayTimingResult status) {
                Logger.d("testAllShuffles DONE " + ((System.currentTimeMillis() - start) / 1000l));
            }
        }, 0);
        seq.startAllShuffles();
    }
}
