/*
 * Shows the tourney win screen. The new-tourney and close buttons both act as back. When the
 * layout has a player image and the user is connected to Facebook, the large avatar is loaded into
 * it.
 */
package com.solvavex.solitaire.ui.modals;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.tourney.avatar.AvatarHelper;
import com.solvavex.solitaire.tourney.avatar.handler.IAvatar;

public class TourneyWinFragment extends AnalyticsFragment {

    private boolean shouldShowFeedback;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_win;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Each button is wired only if the layout contains it.
        View newTourney = findViewById(R.id.btnNewTourney);
        if (newTourney != null) {
            newTourney.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }


        View close = findViewById(R.id.btnClose);
        if (close != null) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }

        ImageView imgPlayer = findViewById(R.id.imgPlayer, ImageView.class);
        // The avatar is loaded only when both the image view exists and the user is connected to
        // Facebook.
        if (imgPlayer != null && getNavManager().getAppUser().isFacebookConnected()) {
            IAvatar handler = AvatarHelper.getHandler(getNavManager().getAppUser(), getNavManager(), IAvatar.ProfileSize.large);
            handler.load(imgPlayer, null);
        }
    }

    @Override
    public String getScreenName() {
        return "Tourney Win";
    }
}
