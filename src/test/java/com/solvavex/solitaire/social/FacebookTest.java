/*
 * Drives the running app through Facebook connect, sharing after a tourney win and friend invites,
 * then checks what reached the game API, the executed Graph requests and the share dialog. Before
 * each test the server's recorded requests, the executed Graph requests and the shared contents
 * are cleared, and the five switchable features are saved. After it the user is logged out and the
 * features are put back, so a test that turns one on leaves nothing for the next. The tourney-win
 * tests go through postTourneyWinFlow, which posts the win flow and waits for the sharing screen,
 * and sent picks Graph requests out by path.
 */
package com.solvavex.solitaire.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.widget.ShareDialog;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.magic.MagicHelper;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.navigation.NavDef;
import com.solvavex.solitaire.navigation.NavManager;
import com.solvavex.solitaire.navigation.event.NavEvent;
import com.solvavex.solitaire.navigation.event.TourneyEventHandler;
import com.solvavex.solitaire.social.facebook.FacebookHelper;
import com.solvavex.solitaire.ui.RunningApp;
import com.solvavex.solitaire.ui.modals.InviteFriendsDisconnectedFragment;
import com.solvavex.solitaire.ui.modals.InviteFriendsFragment;
import com.solvavex.solitaire.ui.modals.InviteRewardFragment;
import com.solvavex.solitaire.ui.modals.SharingFragment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** Facebook connect, sharing and invites, from the app's screens, over the Facebook stand-in and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

    /**
     * The features a test may switch on; their values from before the test are written back after
     * it.
     */
    private static final FeatureDef[] FEATURES = {FeatureDef.FT_FB_OG_STORY_EXPLICIT_FLOW,
            FeatureDef.FT_FB_OG_STORY_IMPLICIT_FLOW, FeatureDef.FT_INVITE_FRIENDS, FeatureDef.FT_NAVIGATION_INVITE_ON_LOSE,
            FeatureDef.FT_INVITE_FRIENDS_REWARD};

    /**
     * Slot i holds whether FEATURES[i] was enabled when the test began.
     */
    private final boolean[] features = new boolean[FEATURES.length];

    @Before
    public void forgetEarlierRequests() {
        for (int i = 0; i < FEATURES.length; i++) {
            // Read before any test sets a flag, so the values restored are the configuration's
            // own.
            features[i] = Config.enabled(FEATURES[i]);
        }
        // Without this, requests from earlier tests would count in the size checks, such as the
        // single FacebookLogin expected below.
        StandInServer.start().clear();
        GraphRequest.clearExecutedRequests();
        ShareDialog.clearSharedContents();
    }

    @After
    public void logOutAndRestoreTheFeatures() {
        // Logging out lets the next test find btnFbConnect, which is gone from the screen once
        // connected.
        LoginManager.getInstance().logOut();
        for (int i = 0; i < FEATURES.length; i++) {
            Config.set(FEATURES[i].get(), features[i]);
        }
    }

    @Test
    public void connectingOnTheMainMenuSendsTheFacebookIdToTheGameApiAndTheSettingsLogOut() {
        // The click lets 500 ms pass, and the run a further second for the login's round trip to
        // the game API.
        RunningApp app = RunningApp.returning().click(R.id.btnFbConnect).run(1000);

        List<StandInServer.Request> logins = StandInServer.start().requests("api.gamestudio.example", "/mobs/v1/FacebookLogin");
        // Exactly one login: a second request would mean the connect was sent twice.
        assertEquals(1, logins.size());
        assertEquals(LoginManager.LOCAL_USER_ID, logins.get(0).param("facebook_id"));
        // User is built on the activity, so it reads what the login stored.
        User user = new User(app.activity);
        assertEquals(LoginManager.LOCAL_USER_NAME, user.getName());
        assertNotNull("the user_id the game API answers", user.getUserId());
        assertTrue(user.isFacebookConnected());
        // view returns only views shown on screen, so null means the connect button left the menu.
        assertNull(app.view(R.id.btnFbConnect));

        // The settings button lies in the bottom menu, which is given a second to open before it
        // is clicked.
        app.click(R.id.btnMainMenuOpenBottomMenu).run(1000).click(R.id.btnSettings).click(R.id.btnFbToggleContainer);
        assertFalse(user.isFacebookConnected());
        assertNull(user.getFacebookId());
    }

    @Test
    public void connectingOnTheGameBoardShowsThePlayersFacebookPictureAndName() {
        // play closes the start offers; five seconds let the board come up.
        RunningApp app = RunningApp.returning().play().run(5000);
        assertNotNull(app.view(R.id.pileContainer));
        // Picasso's memory keeps the pictures that earlier tests loaded
        Picasso.with(app.activity).invalidate(FacebookHelper.getProfilePictureUrl(LoginManager.LOCAL_USER_ID, 60));

        // the first touch shows the button's tutorial bubble, the next one connects
        app.click(R.id.btnFbConnect).click(R.id.btnFbConnect).run(1000);

        // The picture URL holds the user's id; one request shows Picasso fetched it again after
        // the invalidation.
        assertEquals(1, StandInServer.start().requests("graph.facebook.com", "/" + LoginManager.LOCAL_USER_ID + "/picture").size());
        assertEquals(LoginManager.LOCAL_USER_NAME, ((TextView) app.view(R.id.txtPlayerName)).getText().toString());
        assertNull(app.view(R.id.btnFbConnect));
    }

    @Test
    public void theShareAfterATourneyWinHandsTheGamesLinkToTheShareDialog() {
        RunningApp app = RunningApp.returning();
        postTourneyWinFlow(app);

        app.click(R.id.btnShareFacebook);

        List<ShareContent> shared = ShareDialog.getSharedContents();
        assertEquals(1, shared.size());
        // The plain link share carries the universal link from the string resources, compared as
        // text.
        assertEquals(app.activity.getString(R.string.share_link_universal),
                ((ShareLinkContent) shared.get(0)).getContentUrl().toString());
        // Once the content is handed over, the sharing screen is no longer the modal.
        assertFalse(app.modal() instanceof SharingFragment);
    }

    @Test
    public void theOpenGraphStoryOfATourneyWinGoesToTheShareDialogWhenItsFeatureIsOn() {
        // With the explicit flow on, Continue rather than the Facebook button hands an Open Graph
        // story to the dialog.
        Config.set(FeatureDef.FT_FB_OG_STORY_EXPLICIT_FLOW.get(), true);
        RunningApp app = RunningApp.returning();
        postTourneyWinFlow(app);

        app.click(R.id.btnContinue);

        assertEquals("solitairelive:win",
                ((ShareOpenGraphContent) ShareDialog.getSharedContents().get(0)).getAction().getActionType());
        assertFalse(app.modal() instanceof SharingFragment);
    }

    @Test
    public void theImplicitFlowAsksAConnectedUserForPublishActionsThenPostsTheStory() {
        // Both flows on and the user connected beforehand: the story is posted as a Graph request,
        // not through the dialog.
        Config.set(FeatureDef.FT_FB_OG_STORY_EXPLICIT_FLOW.get(), true);
        Config.set(FeatureDef.FT_FB_OG_STORY_IMPLICIT_FLOW.get(), true);
        RunningApp app = RunningApp.returning().click(R.id.btnFbConnect);
        postTourneyWinFlow(app);

        app.click(R.id.btnContinue);

        // The path has no leading slash, while the invite path below has one; sent compares them
        // exactly.
        List<GraphRequest> stories = sent("me/solitairelive:win");
        assertEquals(1, stories.size());
        assertEquals(HttpMethod.POST, stories.get(0).getHttpMethod());
        // Nothing reached the share dialog, since the story went out as the POST above.
        assertEquals(0, ShareDialog.getSharedContents().size());
        assertFalse(app.modal() instanceof SharingFragment);
    }

    @Test
    public void aFriendInvitedFromTheListIsSentAnAppRequestAndItsAcceptanceRewarded() {
        // The reward feature is needed for the reward screen at the next start; the other two for
        // the invite screens.
        for (FeatureDef feature : new FeatureDef[] {FeatureDef.FT_INVITE_FRIENDS, FeatureDef.FT_NAVIGATION_INVITE_ON_LOSE,
                FeatureDef.FT_INVITE_FRIENDS_REWARD}) {
            Config.set(feature.get(), true);
        }
        RunningApp app = RunningApp.returning();
        // the invite screens of the tourney-end flows
        NavManager.post(new NavEvent(this, NavDef.Event.invite_disconnect, NavDef.Event.invite_facebook_friends));
        app.run(1000);
        // A user not yet connected sees the connect screen first.
        assertTrue(app.modal() instanceof InviteFriendsDisconnectedFragment);

        app.click(R.id.btnConnect).run(1000);
        assertTrue(app.modal() instanceof InviteFriendsFragment);
        ListView friends = (ListView) app.view(R.id.list);
        // The friends list holds three rows; the picks below are the first and the third.
        assertEquals(3, friends.getAdapter().getCount());
        friends.getChildAt(0).performClick();
        friends.getChildAt(2).performClick();
        app.run(500);
        // Two of three friends picked, with the free magic label after the count.
        assertEquals("2/3 " + app.activity.getString(R.string.button_free_magic), ((TextView) app.view(R.id.txtSelected)).getText());

        app.click(R.id.btnGet);
        List<GraphRequest> invites = sent("/me/apprequests");
        assertEquals(1, invites.size());
        // Compared as sets, since the ids are split from one comma-joined to parameter whose order
        // isn't checked.
        assertEquals(new HashSet<String>(Arrays.asList("100000000000002", "100000000000004")),
                new HashSet<String>(Arrays.asList(invites.get(0).getParameters().getString("to").split(","))));
        // The invited friends leave the list: three rows less two sent leaves one.
        assertEquals(1, ((ListView) app.view(R.id.list)).getAdapter().getCount());

        // at the next start the game API tells of the accepted invitation; Play shows the reward after the daily magic
        app = app.restart().play();
        // On failure the message lists the fragments shown.
        assertTrue(String.valueOf(app.activity.getSupportFragmentManager().getFragments()), app.modal() instanceof InviteRewardFragment);
        // Read before the claim so magic from earlier play cancels out of the check.
        int magic = MagicHelper.getAvailableFreeMagic(app.activity);
        app.click(R.id.btnClaim);
        assertEquals(magic + 2, MagicHelper.getAvailableFreeMagic(app.activity));
    }

    /** The screens TourneyEventHandler posts when a tourney is won (tourney_finish), from the share screen on. */
    private void postTourneyWinFlow(RunningApp app) {
        // The win flow's event list, turned into events, is what the handler posts once a tourney
        // is won.
        NavManager.post(new NavEvent(this, new TourneyEventHandler().setEventParams(
                NavDef.Event.fromArray(NavDef.FLOW_TOURNEY_END_WIN.getArray()), true, 3)));
        app.run(1000);
        // Every caller relies on this: the share buttons belong to the sharing screen.
        assertTrue(app.modal() instanceof SharingFragment);
    }

    /**
     * Returns the executed Graph requests with exactly this path, in the order they ran, or an
     * empty list.
     */
    private static List<GraphRequest> sent(String graphPath) {
        List<GraphRequest> sent = new ArrayList<GraphRequest>();
        for (GraphRequest request : GraphRequest.getExecutedRequests()) {
            if (request.getGraphPath().equals(graphPath)) {
                sent.add(request);
            }
        }
        return sent;
    }
}
