/*
 * Congratulates a leaderboard winner, credits a magic reward when a pending reset with rank and
 * score is stored, and offers to share a story. Rewarding happens in onActivityCreated, which then
 * overwrites the pending reset with "-1" values. The Facebook connect button and avatar are
 * refreshed there and again in onResume. Both continue and close run shareAndClose, and while a
 * publish started here is pending, a FacebookPostEvent from the global event bus closes the
 * dialog.
 */
package com.solvavex.solitaire.ui.modals;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.build.custom.dimension.DimensionId;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.events.FacebookPostEvent;
import com.solvavex.solitaire.leaderboard.LeaderboardApiHelper;
import com.solvavex.solitaire.magic.MagicHelper;
import com.solvavex.solitaire.navigation.NavDef;
import com.solvavex.solitaire.social.facebook.og.StoryHandler;
import com.solvavex.solitaire.ui.views.FacebookProfileView;
import com.squareup.otto.Subscribe;

import java.util.concurrent.TimeUnit;

public class LeaderboardResetWinnerFragment extends AnalyticsFragment {

    /**
     * Fixed part of the winner's reward; the same number appears in the message and is added to
     * any pending leaderboard reward.
     */
    public static final int MAGIC_REWARD = 5;

    FacebookProfileView imgAvatar;
    Button btnFacebook;
    Button btnContinue;
    TextView txtCongrats;
    TextView txtPosition;

    /**
     * Result of the publish flow; true stops a repeated publish and lets onFacebookPost close the
     * dialog.
     */
    private boolean mPendingOgPost = false;
    CheckBox checkShare;

    @Override
    protected @LayoutRes
    int getLayoutId() {
        return R.layout.fragment_ldb_reset_winner;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalEventBus.get().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // An unregister failure is sent to the crash log so onDestroy does not throw.
        try {
            GlobalEventBus.get().unregister(this);
        } catch (Exception e) {
            AnalyticsHelper.logCrashlyticsException(e);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        imgAvatar = findViewById(R.id.facebookProfileView, FacebookProfileView.class);
        if (imgAvatar != null) {
            // Gives the avatar view the name label, so refresh can fill both.
            imgAvatar.setNameTextView(findViewById(R.id.txtName, TextView.class));
        }

        btnFacebook = (Button) findViewById(R.id.btnFbConnect);
        if (btnFacebook != null) {
            btnFacebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    navigationEvent(NavDef.Event.facebook_connect);
                }
            });
        }

        btnContinue = findViewById(R.id.btnContinue, Button.class);
        if (btnContinue != null) {
            btnContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareAndClose();
                }
            });
        }

        View btnClose = findViewById(R.id.btnClose);
        if (btnClose != null) {
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Close takes the same path as continue, so closing can also publish when the
                    // box is checked.
                    shareAndClose();
                }
            });
        }

        txtCongrats = findViewById(R.id.txtMessage1, TextView.class);
        if (txtCongrats != null) {
            txtCongrats.setText(getString(R.string.ldb_reset_title_winner));
        }
        txtPosition = findViewById(R.id.txtMessage2, TextView.class);
        if (txtPosition != null) {
            txtPosition.setText(getString(R.string.ldb_reset_message_winner, MAGIC_REWARD));
        }

        long lastUnchecked = StoryHandler.getSharingCbUncheckTs(getActivity());
        checkShare = findViewById(R.id.unCheckShareOnFb, CheckBox.class);
        if (checkShare != null) {
            // A hidden box fails the VISIBLE check in shareAndClose, so publishing is skipped when
            // an explicit story cannot be published.
            if (!StoryHandler.canPublishExplicitStory(getNavManager())) {
                checkShare.setVisibility(View.INVISIBLE);
            }

            // Starts checked only when more than a day has passed since the stored uncheck time;
            // e.g. unchecked 5 hours ago stays unchecked, 3 days ago is checked. It is set before
            // the listener exists, so the default is not written back.
            checkShare.setChecked((System.currentTimeMillis() - lastUnchecked) > TimeUnit.DAYS.toMillis(1));
            checkShare.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Check stores 0 and uncheck stores the current time for the one-day rule.
                    StoryHandler.setSharingCbUncheckTs(getActivity(), isChecked ? 0 : System.currentTimeMillis());
                }
            });
        }
    }

    private void shareAndClose() {
        // Publishing needs the win-story flag, a visible checked box and no publish already
        // pending; any other case closes at once.
        if (Config.enabled(FeatureDef.FT_OG_STORY_LEADERBOARD_WIN) && checkShare != null && checkShare.getVisibility() == View.VISIBLE && checkShare.isChecked() && !mPendingOgPost) {
            mPendingOgPost = StoryHandler.doPublishExplicitImplicitFlow(getNavManager(), DimensionId.leaderboardWinOGStory, new Runnable() {
                @Override
                public void run() {
                    onClose();
                }
            });
        } else {
            onBackPressed();
        }
    }

    @Subscribe
    public void onFacebookPost(FacebookPostEvent event) {
        // Posts arriving without a pending publish from this fragment are ignored.
        if (mPendingOgPost) {
            onBackPressed();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Sets the connect button and avatar before the reward step; onResume repeats this after a
        // return from the connect flow.
        handleFacebookLoginState();

        // Rewards only when the stored pending reset carries rank and score and the leaderboard
        // reward feature is on.
        if (LeaderboardApiHelper.getPendingReset(getActivity()).hasRankAndScore() && Config.enabled(FeatureDef.FT_LEADERBOARD_REWARD)) {
            // Adds any earlier unpaid leaderboard reward under key 1 to the fixed 5; e.g. 3 still
            // pending gives 8.
            int magic_to_add = MAGIC_REWARD + MagicHelper.getPendingRewardLeaderboard(getActivity(), 1);
            boolean result = getNavManager().getMagicHelper().addReward(magic_to_add, EventDefinitions.LabelMagicIn.reward_leaderboard);
            // On success the pending value is cleared; on failure the whole sum is stored, so with
            // 8 stored the next attempt adds 5 + 8 = 13.
            MagicHelper.setPendingRewardLeaderboard(getActivity(), 1, result ? 0 : magic_to_add);
        }
        // Runs even when no reward was given, replacing the stored reset with "-1" values.
        LeaderboardApiHelper.setPendingReset(getActivity(), "-1", "-1");
    }

    private void handleFacebookLoginState() {
        // Without a navigation manager the button and avatar are left as they are.
        if (getNavManager() != null) {
            if (getNavManager().getAppUser().isFacebookConnected()) {
                // INVISIBLE keeps the button's space in the layout while hiding it for connected
                // users.
                btnFacebook.setVisibility(View.INVISIBLE);
            } else {
                btnFacebook.setVisibility(View.VISIBLE);
            }
            if (imgAvatar != null) {
                imgAvatar.refresh();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        handleFacebookLoginState();
    }

    @Override
    public String getScreenName() {
        return "Leadeboard Reset Winner";
    }

    @Override
    public boolean onBackPressed() {
        // No navigation manager means nothing to hide, so the back press is reported as unhandled.
        if (getNavManager() == null) {
            return false;
        }

        getNavManager().hideDialogFragment();
        return true;
    }
}
