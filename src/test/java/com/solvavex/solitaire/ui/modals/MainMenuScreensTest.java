/*
 * Starts a returning app and drives the main menu's bottom menu and the screens it opens. It
 * checks which fragment each container holds, the button labels read from their txtButtonName
 * child, and the setting each toggle stores. The sound test plays a game and swipes the volume
 * SeekBar with synthetic touch events from drag. The last test collects the analytics screen names
 * in the order the screens open.
 */
package com.solvavex.solitaire.ui.modals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.feedback.FeedbackFragment;
import com.solvavex.solitaire.game.helpers.GameConfigHelper;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.sounds.SoundPoolManager;
import com.solvavex.solitaire.ui.RunningApp;
import com.solvavex.solitaire.ui.gameboard.GameFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main menu's bottom menu and the screens it opens: settings, FAQ, help; the game's sound slider. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuScreensTest {

    /**
     * Every test here except the sound test starts from a returning app whose bottom menu is open
     * after a wait of 500.
     */
    static RunningApp openBottomMenu() {
        return RunningApp.returning().click(R.id.btnMainMenuOpenBottomMenu).run(500);
    }

    static Fragment shown(RunningApp app, int containerId) {
        return app.activity.getSupportFragmentManager().findFragmentById(containerId);
    }

    static String label(RunningApp app, int buttonId) {
        return ((TextView) app.view(buttonId).findViewById(R.id.txtButtonName)).getText().toString();
    }

    @Test
    public void settingsConnectsAndDisconnectsFacebookWhereTheAppReadsIt() {
        // Connecting keeps the settings modal open, turns the label into Disconnect and sets the
        // flag that a new User reads from the activity. A second click reverses both.
        RunningApp app = openBottomMenu().click(R.id.btnSettings);
        assertEquals("Connect", label(app, R.id.btnFbToggleContainer));

        app.click(R.id.btnFbToggleContainer).run(1000);
        assertTrue(shown(app, R.id.modalContainer) instanceof SettingsFragment);
        assertEquals("Disconnect", label(app, R.id.btnFbToggleContainer));
        assertTrue(new User(app.activity).isFacebookConnected());

        app.click(R.id.btnFbToggleContainer);
        assertEquals("Connect", label(app, R.id.btnFbToggleContainer));
        assertFalse(new User(app.activity).isFacebookConnected());
    }

    @Test
    public void theMagnetToggleIsKeptForTheGame() {
        RunningApp app = openBottomMenu();
        // The magnet is on by default for a returning app, and one click turns it off.
        assertTrue(GameConfigHelper.isMagnetActive(app.activity));

        app.click(R.id.btnMagnet);
        assertFalse(GameConfigHelper.isMagnetActive(app.activity));
    }

    @Test
    public void helpShowsTheRulesAndItsLastPageStartsATourney() {
        RunningApp app = openBottomMenu().click(R.id.btnHelp);
        assertTrue(shown(app, R.id.modalContainer) instanceof TutorialFragment);
        // Three Next clicks reach the last page, whose button reads Play. Pressing it replaces the
        // tutorial with FreeMagicFragment.
        for (int page = 0; page < 3; page++) {
            app.click(R.id.btnNext);
        }
        assertEquals("Play", label(app, R.id.btnNext));

        app.click(R.id.btnNext);
        assertFalse(shown(app, R.id.modalContainer) instanceof TutorialFragment);
        assertTrue(shown(app, R.id.modalContainer) instanceof FreeMagicFragment);
    }

    @Test
    public void theFaqListsTheQuestionsAndItsEmailButtonOpensTheFeedbackForm() {
        RunningApp app = openBottomMenu().click(R.id.btnSettings).click(R.id.btnFaqContainer);
        ExpandableListView faq = (ExpandableListView) app.view(R.id.lstFaq);
        // the built-in questions, then the leaderboard question the CDN settings may change
        assertEquals(4, faq.getExpandableListAdapter().getGroupCount());
        assertEquals("How do I play?", ((TextView) faq.getChildAt(0)).getText().toString());
        assertEquals("How does the weekly leaderboard work?", ((TextView) faq.getChildAt(3)).getText().toString());

        // Clicking the first group expands it, so its answer, the first entry of faq_answers,
        // becomes the row right below it at child index 1.
        faq.performItemClick(faq.getChildAt(0), 0, 0);
        app.run(500);
        assertEquals(app.activity.getResources().getStringArray(R.array.faq_answers)[0],
                ((TextView) faq.getChildAt(1)).getText().toString());

        app.click(R.id.btnEmail);
        assertTrue(shown(app, R.id.modalContainer) instanceof FeedbackFragment);
        assertNotNull(app.view(R.id.editTextUserMessage));
    }

    @Test
    public void theGameSoundSliderTurnsTheSoundOnAndOff() {
        RunningApp app = RunningApp.returning().play().run(2000);
        SoundPoolManager sounds = app.activity.getSoundManager();
        // The game starts at minimum volume.
        assertTrue(sounds.isMinVolume());

        // the first tap shows what the button does
        app.click(R.id.soundButton).click(R.id.soundButton);
        assertTrue(shown(app, R.id.dialogContainer) instanceof SoundFragment);
        // Left to right sets the volume to 1, a touch that does not move keeps it, and right to
        // left returns it to the minimum.
        drag(app, 0, 1);
        assertEquals(1f, sounds.getVolume(), 0);
        app.click(R.id.btnClose).click(R.id.soundButton);
        drag(app, 1, 1); // a touch that leaves the slider where it is
        assertEquals(1f, sounds.getVolume(), 0);
        drag(app, 1, 0);
        assertTrue(sounds.isMinVolume());

        app.click(R.id.btnClose);
        assertNull(shown(app, R.id.dialogContainer));
        assertTrue(shown(app, R.id.gameContainer) instanceof GameFragment);
    }

    // a finger on the slider from one end (0 the left, 1 the right) to the other
    private static void drag(RunningApp app, float from, float to) {
        // Down, move and up are sent 10 ms apart at mid-height, with x as a fraction of the bar's
        // width; on a 300-wide bar, from 0 to 1 gives x values 0, 300 and 300. Each event is
        // recycled after dispatch, and the app then runs 100.
        SeekBar bar = (SeekBar) app.view(R.id.seekBar_volume);
        float y = bar.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] xs = {from * bar.getWidth(), to * bar.getWidth(), to * bar.getWidth()};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(down, down + 10 * i, actions[i], xs[i], y, 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
        app.run(100);
    }

    @Test
    public void eachScreenIsTrackedAsItOpens() {
        RunningApp app = openBottomMenu();
        // Hits sent while the bottom menu opened are cleared, so only the screens opened below are
        // counted.
        Tracker.clearAllSentHits();
        app.click(R.id.btnSettings).click(R.id.btnFaqContainer).click(R.id.btnClose).click(R.id.btnStatsContainer);

        List<String> screens = new ArrayList<>();
        // Only screenview hits count, each named by its &cd field. Closing the FAQ goes back to
        // Settings, which is recorded a second time.
        for (Map<String, String> hit : Tracker.getAllSentHits()) {
            if ("screenview".equals(hit.get("&t"))) {
                screens.add(hit.get("&cd"));
            }
        }
        assertEquals("[Settings, FAQ, Settings, Statistics]", screens.toString());
    }
}
