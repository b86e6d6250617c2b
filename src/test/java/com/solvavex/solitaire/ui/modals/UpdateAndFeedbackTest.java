/*
 * Checks the update notice and the feedback flow. The update test writes the CDN's control file
 * and its reading time into the "control" preferences before the app starts, then checks the
 * nagging modal's changelog and the store intent it fires. The feedback tests mark a tourney won
 * and post the feedback_flow_like navigation event to open the flow. They follow the like branch
 * to the store rating and the dislike branch to the message form, whose sends are counted on
 * StandInServer.
 */
package com.solvavex.solitaire.ui.modals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.feedback.FeedbackFragment;
import com.solvavex.solitaire.helpers.StatsHelper;
import com.solvavex.solitaire.navigation.NavDef;
import com.solvavex.solitaire.navigation.event.NavEvent;
import com.solvavex.solitaire.ui.RunningApp;
import com.solvavex.solitaire.ui.modals.feedback.FeedbackFlowFeedback;
import com.solvavex.solitaire.ui.modals.feedback.FeedbackFlowLike;
import com.solvavex.solitaire.ui.modals.feedback.FeedbackFlowRate;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The update notice and the feedback flow. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAndFeedbackTest {

    /**
     * Returns the fragment the container holds, or null when it holds none.
     */
    private static Fragment shown(RunningApp app, int containerId) {
        return app.activity.getSupportFragmentManager().findFragmentById(containerId);
    }

    @Test
    public void aNewerReleaseOnTheCdnShowsTheUpdateNoticeWhichOpensTheStore() throws Exception {
        // the app read the CDN's announcement of release 1.1 two days ago
        String announced = new String(Files.readAllBytes(Paths.get(System.getProperty("standin.files"),
                "cdn.gamestudio.example/release-1/static/mobile/control/android/google/update.json")), "UTF-8");
        // Written before the app starts so its control check reads them; 49 hours is one hour past
        // two days.
        RuntimeEnvironment.getApplication().getSharedPreferences("control", Context.MODE_PRIVATE).edit()
                .putString("control", announced)
                .putLong("control_time", System.currentTimeMillis() - TimeUnit.HOURS.toMillis(49)).commit();

        RunningApp app = RunningApp.returning().click(R.id.btnMainMenuStartTourney);
        // After the tourney button's click, the modal container holds NaggingFragment.
        assertTrue(shown(app, R.id.modalContainer) instanceof NaggingFragment);
        // the changes since the app's version (Robolectric's WebView takes no room, so it is looked up, not seen)
        WebView changelog = (WebView) app.activity.findViewById(R.id.webViewChangeLog);
        assertEquals(View.VISIBLE, changelog.getVisibility());
        // getLastLoadData gives the HTML that was handed to loadData.
        String changes = shadowOf(changelog).getLastLoadData().data;
        assertTrue(changes, changes.contains("<b>1.1</b></td><td>Faster games.</td>"));
        // Release 1.1's row must be listed, while the first release's entry must be left out.
        assertFalse(changes, changes.contains("First release."));

        app.click(R.id.btnUpdate);
        // The update button starts the activity for a result, with an ACTION_VIEW intent on the
        // app's market: details URI.
        Intent store = shadowOf(app.activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.solvavex.solitaire", store.getDataString());
    }

    /** The end of a won tourney's flow asks whether the user likes the game. */
    private static RunningApp askedAfterAWonTourney() {
        RunningApp app = RunningApp.returning();
        // Marks the tourney as won before the flow's like screen is posted.
        app.activity.getTourneyHelper().setTourneyWon(true);
        // Posting on the global bus opens the like screen without playing a tourney; the 500 ms
        // that follow let it show.
        GlobalEventBus.get().post(new NavEvent(app.activity.getNavigation(), NavDef.Event.feedback_flow_like));
        app.run(500);
        assertTrue(shown(app, R.id.modalContainer) instanceof FeedbackFlowLike);
        return app;
    }

    @Test
    public void aUserWhoLikesTheGameIsAskedToRateItInTheStore() {
        // Confirm answers that the user likes the game, which leads to the rate screen.
        RunningApp app = askedAfterAWonTourney().click(R.id.btnConfirm);
        assertTrue(shown(app, R.id.modalContainer) instanceof FeedbackFlowRate);

        app.click(R.id.btnConfirm);
        Intent store = shadowOf(app.activity).getNextStartedActivityForResult().intent;
        assertEquals("market://details?id=com.solvavex.solitaire", store.getDataString());
        // Once the store opens, canShowFeedbackFlow returns false and the modal container is
        // empty.
        assertFalse(StatsHelper.canShowFeedbackFlow(app.activity));
        assertNull(shown(app, R.id.modalContainer));
    }

    @Test
    public void aUserWhoDoesNotLikeTheGameSendsAMessageButNotAnEmptyOne() throws Exception {
        // Cancel on the like screen leads to the message prompt, and confirming that opens the
        // form.
        RunningApp app = askedAfterAWonTourney().click(R.id.btnCancel);
        assertTrue(shown(app, R.id.modalContainer) instanceof FeedbackFlowFeedback);
        app.click(R.id.btnConfirm);
        assertTrue(shown(app, R.id.modalContainer) instanceof FeedbackFragment);
        StandInServer server = StandInServer.start();
        // Baseline of feedback sends, so the counts below are differences.
        int sent = server.requests("api.gamestudio.example", "/mobs/v1/MobileFeedback").size();

        ((TextView) app.view(R.id.editTextUserEmail)).setText("player@mail.example");
        app.click(R.id.btnSendFeedback);
        // With an email but no message, the form shows a toast and sends nothing.
        assertEquals("Please write a message", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, server.requests("api.gamestudio.example", "/mobs/v1/MobileFeedback").size());

        // line breaks and backslashes are sent as spaces
        ((TextView) app.view(R.id.editTextUserMessage)).setText("More\ndecks\\backs, please");
        app.click(R.id.btnSendFeedback).run(1000);
        List<StandInServer.Request> feedback = server.requests("api.gamestudio.example", "/mobs/v1/MobileFeedback");
        assertEquals(sent + 1, feedback.size());
        // feedback.get(sent) is the first request after the baseline, and its "data" parameter
        // holds JSON.
        JSONObject data = new JSONObject(feedback.get(sent).param("data"));
        // Worked example: the literal has a newline between "More" and "decks" and one backslash
        // between "decks" and "backs"; each becomes one space.
        assertEquals("More decks backs, please", data.getString("messageContent"));
        assertEquals("player@mail.example", data.getString("userEmail"));
        assertEquals("Thank you! Your message was sent.", ShadowToast.getTextOfLatestToast());
        // A successful send thanks the user and returns to the main menu with no modal.
        assertTrue(shown(app, R.id.gameContainer) instanceof MainMenuFragment);
        assertNull(shown(app, R.id.modalContainer));
    }
}
