/*
 * Starts the app from scratch, clicks Next four times and gives it 5000 to run. It then checks
 * that the board this path opens has seven tableau piles, each on screen, and that the foundation,
 * face-down deck, opponent foundation, opponent profile and hint views exist.
 */
package com.solvavex.solitaire.ui.gameboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.ui.RunningApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameBoardLayoutTest {

    @Test
    public void theFirstGameShowsTheWholeBoardOnTheDefaultScreen() {
        RunningApp app = RunningApp.start();
        for (int page = 0; page < 4; page++) {
            app.click(R.id.btnNext);
        }
        app.run(5000);

        ViewGroup tableau = (ViewGroup) app.view(R.id.pileContainer);
        assertNotNull(tableau);
        assertEquals(7, tableau.getChildCount());
        for (int pile = 0; pile < 7; pile++) {
            assertTrue("pile " + pile, RunningApp.onScreen(tableau.getChildAt(pile)));
        }
        for (int id : new int[] {R.id.foundationContainer, R.id.deckFaceDownReservedId, R.id.opFoundationContainer,
                R.id.containerSingleOpponentProfile, R.id.btnHint}) {
            // The resource entry name is the failure message, so a missing view is reported by its
            // id name.
            assertNotNull(app.activity.getResources().getResourceEntryName(id), app.view(id));
        }
    }
}
