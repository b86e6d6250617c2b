/*
 * Follows the tutorial steps FtueStepHelper keeps through the first game. The test advances the
 * steps by hand, as the app's screens do, then posts game results on the global bus; the helper
 * moves on only when a result is a win, and it stays at the last step once there. Both the
 * instance and the static getStep read the same stored step.
 */
package com.solvavex.solitaire.game.ftue;

import static org.junit.Assert.assertEquals;


import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.solitaire.game.events.GameResultEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FtueStepHelperTest {

    /**
     * The bus is destroyed both before and after each test so no subscriber carries over from
     * another test.
     */
    @Before
    @After
    public void aFreshBus() {
        GlobalEventBus.onDestroy();
    }

    @Test
    public void theFirstGameTakesTheTutorialFromLaunchToItsEndOnAWin() {
        FtueStepHelper steps = new FtueStepHelper(RuntimeEnvironment.getApplication());
        // A fresh install starts at STEP_INSTALL.
        assertEquals(FtueStepHelper.STEP_INSTALL, steps.getStep());

        // Each call asks for the step after the current one, two steps in all, landing on
        // STEP_START_FIRST_GAME.
        steps.next(steps.getStep() + 1); // MainActivity, on the first launch
        steps.next(steps.getStep() + 1); // GameFragment.setupFtueItems, as the first game starts: hint unlocked
        assertEquals(FtueStepHelper.STEP_START_FIRST_GAME, steps.getStep());

        GlobalEventBus.get().post(new GameResultEvent(this).setGameStatus(GameResultEvent.GameStatus.LOST));
        // A lost game leaves the step unchanged.
        assertEquals(FtueStepHelper.STEP_START_FIRST_GAME, steps.getStep());
        GlobalEventBus.get().post(new GameResultEvent(this).setGameStatus(GameResultEvent.GameStatus.WON4K));
        // A 4K win moves the step to STEP_FINISH_FIRST_GAME.
        assertEquals(FtueStepHelper.STEP_FINISH_FIRST_GAME, steps.getStep());
        // The static read shows the new step was stored, not just held by the instance.
        assertEquals(FtueStepHelper.UNLOCK_STEP_MAGIC, FtueStepHelper.getStep(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void stepsStopAtTheLastOne() {
        FtueStepHelper steps = new FtueStepHelper(RuntimeEnvironment.getApplication());
        // The step is written through the static setter, and the instance created earlier reads it
        // back.
        FtueStepHelper.setStep(RuntimeEnvironment.getApplication(), FtueStepHelper.UNLOCK_STEP_MAX);

        GlobalEventBus.get().post(new GameResultEvent(this).setGameStatus(GameResultEvent.GameStatus.WON));

        // A win at UNLOCK_STEP_MAX leaves the step there.
        assertEquals(FtueStepHelper.UNLOCK_STEP_MAX, steps.getStep());
    }
}
