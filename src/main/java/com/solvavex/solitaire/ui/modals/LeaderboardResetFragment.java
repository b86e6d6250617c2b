/*
 * Tells the user their last leaderboard position after a reset, or a generic reset text when no
 * rank is known, and offers to share it as a story. The rank and score travel in the argument
 * bundle written by get and read back in setParams. Once the activity is created, the stored
 * pending reset is overwritten with "-1" values. Continue either closes the dialog or starts a
 * publish. A FacebookPostEvent received on the global event bus closes the dialog only while a
 * publish started here is pending.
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
import com.solvavex.solitaire.events.FacebookPostEvent;
import com.solvavex.solitaire.leaderboard.LeaderboardApiHelper;
import com.solvavex.solitaire.social.facebook.og.StoryHandler;
import com.squareup.otto.Subscribe;

import java.util.concurrent.TimeUnit;

/**
 * Shows a message with the user's last position when the leaderboard is reset
 */
public class LeaderboardResetFragment extends AnalyticsFragment {

    /**
     * Stays 0 when the argument is missing, which selects the generic message and blocks sharing.
     */
    private long mRank;
    private int mScore;

    /**
     * Result of the publish flow; true stops a repeated publish and lets onFacebookPost close the
     * dialog.
     */
    private boolean mPendingOgPost = false;
    Button btnContinue;
    CheckBox checkShare;
    TextView txtPosition;

    /**
     * Stores rank and score under the same keys setParams reads, so a fragment built here restores
     * both values.
     */
    public static LeaderboardResetFragment get(long rank, int score) {

        LeaderboardResetFragment fragment = new LeaderboardResetFragment();
        Bundle args = new Bundle();
        args.putLong("ldb_rank", rank);
        args.putInt("ldb_score", score);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected @LayoutRes
    int getLayoutId() {
        return R.layout.fragment_ldb_reset_qualify;
    }

    @Override
    protected void setParams(Bundle bundle) {
        super.setParams(bundle);
        // Each key is checked separately; a missing key leaves that field at its default of 0.
        if (bundle.containsKey("ldb_rank")) {
            mRank = bundle.getLong("ldb_rank");
        }
        if (bundle.containsKey("ldb_score")) {
            mScore = bundle.getInt("ldb_score");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalEventBus.get().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A failed unregister is sent to the crash log instead of being thrown from onDestroy.
        try {
            GlobalEventBus.get().unregister(this);
        } catch (Exception e) {
            AnalyticsHelper.logCrashlyticsException(e);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View btnClose = findViewById(R.id.btnClose);
        if (btnClose != null) {
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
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

        txtPosition = findViewById(R.id.txtMessage2, TextView.class);
        if (txtPosition != null) {
            // A rank of 0 counts as unknown and shows the generic reset text from
            // LeaderboardApiHelper instead of a position.
            if (mRank != 0) {
                txtPosition.setText(getString(R.string.ldb_reset_message_last_position, mRank));
            } else {
                txtPosition.setText(LeaderboardApiHelper.TEXT_NOTIFICATION_RESET_GENERIC.get(getNavManager()));
            }
        }

        long lastUnchecked = StoryHandler.getSharingCbUncheckTs(getActivity());
        checkShare = findViewById(R.id.unCheckShareOnFb, CheckBox.class);
        if (checkShare != null) {
            // Hiding the box makes shareAndClose skip publishing, since it requires the box to be
            // VISIBLE.
            if (!StoryHandler.canPublishExplicitStory(getNavManager())) {
                checkShare.setVisibility(View.INVISIBLE);
            }

            // Starts checked only when more than one day has passed since the stored uncheck time;
            // e.g. unchecked 2 hours ago gives unchecked, 2 days ago gives checked. It is set
            // before the listener is attached, so restoring the default does not write a new
            // timestamp.
            checkShare.setChecked((System.currentTimeMillis() - lastUnchecked) > TimeUnit.DAYS.toMillis(1));
            checkShare.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Storing 0 on check makes the next showing start checked; storing now on
                    // uncheck keeps it unchecked for a day.
                    StoryHandler.setSharingCbUncheckTs(getActivity(), isChecked ? 0 : System.currentTimeMillis());
                }
            });
        }
    }

    private void shareAndClose() {
        // Besides the flag, a visible checked box and no pending publish, the rank must be
        // positive, so a reset with no known position never publishes and just closes.
        if (Config.enabled(FeatureDef.FT_OG_STORY_LEADERBOARD_LOSE) && checkShare != null && checkShare.getVisibility() == View.VISIBLE && checkShare.isChecked() && !mPendingOgPost && mRank > 0) {
            mPendingOgPost = StoryHandler.doPublishExplicitImplicitFlow(getNavManager(), DimensionId.leaderboardResetOGStory, new Runnable() {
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
        // Closes only after a publish this fragment started; other posts on the shared bus are
        // ignored.
        if (mPendingOgPost) {
            onBackPressed();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Overwrites the stored pending reset with "-1" values every time the activity is created
        // for this dialog.
        LeaderboardApiHelper.setPendingReset(getActivity(), "-1", "-1");
    }

    @Override
    public String getScreenName() {
        return "Leadeboard Reset Fragment";
    }

    @Override
    public boolean onBackPressed() {
        // With no navigation manager there is nothing to hide, and false reports the back press as
        // unhandled.
        if (getNavManager() == null) {
            return false;
        }

        getNavManager().hideDialogFragment();
        return true;
    }
}
