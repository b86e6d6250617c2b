/*
 * Shows the stored pending invite reward and credits it when the claim button is pressed, then
 * either closes the dialog or starts a story publish, depending on a share checkbox. The fragment
 * is registered on the global event bus from onCreate to onDestroy, so a FacebookPostEvent can
 * close the dialog after a publish this fragment started. The checkbox's default comes from an
 * uncheck timestamp read and written through StoryHandler. Each claim tap runs rewardMagic before
 * shareAndClose.
 */
package com.solvavex.solitaire.ui.modals;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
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
import com.solvavex.solitaire.magic.MagicHelper;
import com.solvavex.solitaire.social.facebook.og.StoryHandler;
import com.squareup.otto.Subscribe;

import java.util.concurrent.TimeUnit;

public class InviteRewardFragment extends AnalyticsFragment {

    CheckBox checkShare;

    /**
     * Holds the boolean returned by the publish flow; while true it stops shareAndClose from
     * starting a second publish and lets onFacebookPost close the dialog.
     */
    private boolean mPendingOgPost = false;

    @Override
    protected @LayoutRes int getLayoutId() {
        return R.layout.fragment_invite_reward;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalEventBus.get().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering is wrapped so a bus failure goes to the crash log instead of propagating
        // out of onDestroy.
        try {
            GlobalEventBus.get().unregister(this);
        } catch (Exception e) {
            AnalyticsHelper.logCrashlyticsException(e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Button btnClaim = findViewById(R.id.btnClaim, Button.class);
        if (btnClaim != null) {
            btnClaim.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The reward is credited before any sharing, so it is granted whether the user
                    // then shares or the dialog just closes.
                    rewardMagic();
                    shareAndClose();
                }
            });
        }
        View btnClose = findViewById(R.id.btnClose);
        checkShare = findViewById(R.id.unCheckShareOnFb, CheckBox.class);
        if (btnClose != null) {
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
        TextView txtMessage = findViewById(R.id.txtMessage1, TextView.class);
        if (txtMessage != null) {
            // The message shows the same stored pending amount that rewardMagic later credits.
            txtMessage.setText(getString(R.string.invite_friends_reward, MagicHelper.getPendingRewardInvite(txtMessage.getContext())));
        }

        long lastUnchecked = StoryHandler.getSharingCbUncheckTs(getActivity());
        findViewById(R.id.btnClose).setVisibility(View.GONE);
        if (checkShare != null) {
            // A hidden box fails the VISIBLE test in shareAndClose, so no publish is attempted
            // when an explicit story cannot be published.
            if (!StoryHandler.canPublishExplicitStory(getNavManager())) {
                checkShare.setVisibility(View.INVISIBLE);
            }

            // Checked only when more than one day has passed since the stored uncheck time; a
            // stored 0 therefore always yields checked. Example: unchecked 10 hours ago starts
            // unchecked, 30 hours ago starts checked. The state is set before the listener is
            // attached, so this initial set does not rewrite the timestamp.
            checkShare.setChecked((System.currentTimeMillis() - lastUnchecked) > TimeUnit.DAYS.toMillis(1));
            checkShare.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking stores 0 and unchecking stores the current time, which feeds the
                    // one-day rule above.
                    StoryHandler.setSharingCbUncheckTs(getActivity(), isChecked ? 0 : System.currentTimeMillis());
                }
            });
        }
    }

    private void shareAndClose() {
        // A publish needs the feature flag, a visible and checked box and no publish already
        // pending; any other case closes the dialog at once.
        if (Config.enabled(FeatureDef.FT_OG_STORY_INVITE_REWARD) && checkShare != null && checkShare.getVisibility() == View.VISIBLE && checkShare.isChecked() && !mPendingOgPost) {
            mPendingOgPost = StoryHandler.doPublishExplicitImplicitFlow(getNavManager(), DimensionId.inviteRewardOGStory, new Runnable() {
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
        // Posts that arrive when this fragment has not started a publish are ignored.
        if (mPendingOgPost) {
            onBackPressed();
        }
    }

    private void rewardMagic() {
        int magic_reward = MagicHelper.getPendingRewardInvite(getActivity());
        // A zero or negative pending amount credits nothing and leaves the stored value alone.
        if (magic_reward > 0) {
            boolean result = getNavManager().getMagicHelper().addReward(magic_reward, EventDefinitions.LabelMagicIn.reward_invite);
            // The pending amount is cleared only when addReward reports success, so a failed
            // credit stays stored for a later claim.
            if (result) {
                MagicHelper.setPendingRewardInvite(getActivity(), 0);
            }
        }
    }

    @Override
    public String getScreenName() {
        return "Reward Invite";
    }
}
