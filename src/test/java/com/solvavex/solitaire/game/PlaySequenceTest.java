/*
 * Plays every deal the game counts as solvable, the fixed shuffle list plus the first-game
 * shuffle, with a PlaySequence and expects each one cleared. Each sequence reports through its
 * callback; the test idles the main looper until that result arrives, then stops the sequence
 * before moving to the next seed. Any seed that fails is collected so that a failure names them
 * all.
 */
package com.solvavex.solitaire.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.async.AsyncCallback;
import com.solvavex.solitaire.game.ai.AiPlayTiming;
import com.solvavex.solitaire.game.ai.AiPlayTimingResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaySequenceTest {

    @After
    public void tearDown() {
        GlobalEventBus.onDestroy();
    }

    @Test
    public void theGhostAiClearsEveryDealTheGameMarksAsSolvable() {
        List<Integer> lost = new ArrayList<>();
        for (int seed : solvableSeeds()) {
            final AiPlayTimingResult[] timing = new AiPlayTimingResult[1];
            // The callback stores its result in a one-slot array so that the loop below can see
            // when it has been called.
            PlaySequence sequence = new PlaySequence(seed, 1, 100, new AsyncCallback<AiPlayTimingResult>() {
                @Override
                public void onFinish(AiPlayTimingResult result) {
                    timing[0] = result;
                }
            });
            sequence.start();
            // Runs main-looper tasks until the callback fires; a sequence that never finishes
            // keeps this loop running.
            while (timing[0] == null) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The FOUNDATION entry of the time table counts cards sent up, so 52 means the whole
            // deck reached the foundations.
            if (timing[0].getTimeTable()[AiPlayTiming.TimedAction.FOUNDATION.ordinal()] != 52) {
                lost.add(seed);
            }
            sequence.stop();
        }
        // Comparing against "[]" makes a failure print the list of seeds that were not cleared.
        assertEquals("[]", lost.toString());
    }

    private static List<Integer> solvableSeeds() {
        List<Integer> seeds = new ArrayList<>();
        for (int seed : ShuffleIdHelper.FIXED_SHUFFLE) {
            seeds.add(seed);
        }
        seeds.add(ShuffleIdHelper.FIRST_GAME_SHUFFLE);
        return seeds;
    }
}
