/*
 * Holds a list of shuffle ids split into two ranges: indexes below numValues4k are the 4k ids, and
 * the rest are not. getRandomShuffle rolls a percentage to pick a range, then a random index
 * within it. When the chosen slot is out of range or not positive, it falls back to a fully random
 * non-4k shuffle.
 */
package com.solvavex.solitaire.game;

import com.crashlytics.android.Crashlytics;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;

import net.zenvevik.android.utils.Logger;

public class ShuffleValues {
    public static final int MAX_SHUFFLE_VALUE = 65000;
    public static final int MIN_SHUFFLE_VALUE = 1;
    int[] values;
    int numValues4k;

    /**
     * Valid only when both ranges are non-empty and their first entries are positive, which
     * rejects a header with no ids behind it.
     */
    public boolean hasData() {
        return values != null && values.length > 0 &&
                numValues4k > 0 && numValues4k < values.length &&
                values[0] > 0 && values[numValues4k] > 0;
    }

    private int getRandomShuffleId4K() {
        return (int) (Math.random() * (numValues4k - 1));
    }

    private int getRandomShuffleIdNot4K() {
        return numValues4k + (int) (Math.random() * (values.length - numValues4k - 1));
    }

    private int getRandomShuffleId() {
        return (int) (Math.random() * (values.length - 1));
    }
  
  public Shuffle getRandomShuffle(int chanceFor4k, String tag) {
      // Example: with chance 30, a dice of 12.5 picks the 4k range, and a dice of 30.0 or more
      // picks the other range. Because of the clamp, 0 never picks 4k and 100 always does.
      chanceFor4k = Math.max(0, Math.min(chanceFor4k, 100));
      double dice = Math.random() * 100;
      int shuffleId;
      if (dice < chanceFor4k) {
          shuffleId = getRandomShuffleId4K();
          Logger.d("using 4k  id " + shuffleId + " for dice " + dice + " of chance " + chanceFor4k);
          GoogleAnalyticsHandler.track(EventDefinitions.Category.distribution_shuffle, "4k", tag, chanceFor4k);
      }
      else {
          shuffleId = getRandomShuffleIdNot4K();
          Logger.d("using no_4k  id " + shuffleId + " for dice " + dice + " " + chanceFor4k);
          GoogleAnalyticsHandler.track(EventDefinitions.Category.distribution_shuffle, "no_4k", tag, chanceFor4k);
      }
      // The 4k flag follows from the index, not from the range that was rolled.
      boolean has4k = shuffleId < numValues4k;
      int s = shuffleId < values.length ? values[shuffleId] : 0;
      if (s <= 0) {
          String err = "Shuffle value corrupted at index " + shuffleId + "returning random shuffle ";
          Logger.d(err);
          Crashlytics.logException(new RuntimeException(err));
          return randomShuffle();
      }
      Logger.d("returning shuffle " + s + " is4K " + has4k + " for chance " + dice);
      return new Shuffle(has4k, s);
  }

    public static Shuffle randomShuffle() {
        // Yields values from 1 to MAX_SHUFFLE_VALUE - 1, never 0.
        int shuffleValue = (int) (Math.random() * (MAX_SHUFFLE_VALUE - 1)) + 1;
        return new Shuffle(false, shuffleValue);
    }
}
