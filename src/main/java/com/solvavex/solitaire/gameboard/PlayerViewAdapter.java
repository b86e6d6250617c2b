/*
 * Binds one player's board to a profile view in a knockout ranking display and turns the board's
 * rank into ribbon, medal and score visuals. The rank lives on the SolitaireBoard; setPosition
 * writes it, stores the player count, then redraws ribbon and medal. Changing the board's position
 * directly leaves the visuals stale until updateRibbon and updateMedal run. Views are looked up by
 * id on each update and skipped when the layout lacks them. Instances come from the static get
 * factories, which attach the view, name view and a KnockoutAnimator when one is given, and
 * optionally the board and country helper.
 */
package com.solvavex.solitaire.gameboard;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.game.board.SolitaireBoard;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.modules.CountryHelper;
import com.solvavex.solitaire.ui.anim.BaseAnimator;
import com.solvavex.solitaire.ui.anim.KnockoutAnimator;
import com.solvavex.solitaire.ui.gameboard.BasePlayerViewAdapter;

public class PlayerViewAdapter extends BasePlayerViewAdapter {

    /**
     * Rank indexes: 0 to 2 are the medal places, 3 the target place, -1 no valid rank; updateMedal
     * and updateUserRibbon hide their image for -1.
     */
    public static final int POSITION_GOLD = 0; //gold medal
    public static final int POSITION_SILVER = 1; //silver medal
    public static final int POSITION_BRONZE = 2; //bronze medal
    public static final int POSITION_TARGET = 3; //target zone
    public static final int POSITION_INVALID = -1; //invalid zone

    /**
     * Number of ranked players, set through setPosition; updateRibbon reads it to tell whether
     * bronze is also last place.
     */
    private int count;

    /**
     * Lock flag read by isLocked; only setLocked changes it, so callers decide when it is held.
     */
    private boolean animating = false;

    public void updateDebug() {
        boolean isUser = getPlayer() instanceof User;

        TextView txtLevel = (TextView) getView().findViewById(R.id.txtDbgLevel);
        TextView txtPosition = (TextView) getView().findViewById(R.id.txtDbgPosition);

        // Level is shown only for opponents, position for every player.
        if (!isUser) {
            if (txtLevel != null)
                txtLevel.setText(String.valueOf(getPlayer().getLevel()));
        }
        if (txtPosition != null)
            txtPosition.setText(String.valueOf(getPosition()));

    }


    public void updateScore() {
        boolean isUser = playerBoard.getPlayer() instanceof User;
        getScoreView().setText(String.valueOf(playerBoard.getTotalPoints()));
        // Score colour marks whether this board belongs to the local User or an opponent.
        getScoreView().setTextColor(getScoreView().getResources().getColor(isUser ? R.color.color_player : R.color.color_op));

    }

    public void setEliminated(boolean value) {
        View imgEliminated = getView().findViewById(R.id.imgKnockoutLabel);

        if (imgEliminated != null)
            imgEliminated.setVisibility(value ? View.VISIBLE : View.GONE);
    }


    public void updateRibbon() {
        updateDebug();

        ImageView imgRibbon = (ImageView) getView().findViewById(R.id.imgRibbon);
        if (imgRibbon != null) {
            // Ranks outside 0 to 3, including POSITION_INVALID, leave the current ribbon image
            // unchanged.
            switch (getPosition()) {
                case POSITION_GOLD:
                    imgRibbon.setImageResource(R.drawable.knockout_ribbon_gold);
                    break;
                case POSITION_SILVER:
                    imgRibbon.setImageResource(R.drawable.knockout_ribbon_silver);
                    break;
                case POSITION_BRONZE:
                    // Bronze that is also last place, e.g. count 3 and position 2, gets the plain
                    // ribbon used for the target place; with count 4 it gets the bronze ribbon.
                    if (getPosition() == getCount() - 1) {
                        imgRibbon.setImageResource(R.drawable.knockout_ribbon);
                    } else
                        imgRibbon.setImageResource(R.drawable.knockout_ribbon_bronze);

                    break;
                case POSITION_TARGET:
                    imgRibbon.setImageResource(R.drawable.knockout_ribbon);
                    break;
            }
        }

    }

    public void updateMedal() {
        ImageView imgKnockoutRank = (ImageView) getView().findViewById(R.id.imgKnockoutRank);

        if (imgKnockoutRank != null) {
            // POSITION_INVALID hides the medal view; the other cases only swap its image.
            switch (getPosition()) {
                case POSITION_INVALID:
                    imgKnockoutRank.setVisibility(View.GONE);
                    break;
                case POSITION_GOLD:
                    imgKnockoutRank.setImageResource(R.drawable.knockout_medal_gold);
                    break;
                case POSITION_SILVER:
                    imgKnockoutRank.setImageResource(R.drawable.knockout_medal_silver);
                    break;
                case POSITION_BRONZE:
                    imgKnockoutRank.setImageResource(R.drawable.knockout_medal_bronze);
                    break;
                case POSITION_TARGET:
                    imgKnockoutRank.setImageResource(R.drawable.knockout_medal_target);
                    break;
            }
        }
    }


    public void updateStuck() {
        TextView txtStuck = (TextView) getView().findViewById(R.id.txtStuck);
        if (txtStuck != null) {
            // Shows the stuck label only while the player reports isStuck.
            txtStuck.setVisibility(getPlayer().isStuck() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * True when this player holds the highest index for the given count, e.g. position 3 of 4.
     */
    public boolean isLastPosition(int count) {
        return getPosition() == count - 1;
    }

    public int getPosition() {
        return getPlayerBoard().getPosition();
    }


    public void setPosition(int position, int count) {
        // setCount must run before updateRibbon, because the bronze case reads count.
        getPlayerBoard().setPosition(position);
        setCount(count);
        updateRibbon();
        updateMedal();
    }

    public static PlayerViewAdapter get(View profileView, TextView txtNameView, BaseAnimator animator) {
        PlayerViewAdapter playerView = new PlayerViewAdapter();
        playerView.setView(profileView);

        if (txtNameView != null)
            playerView.setNameView(txtNameView);

        // Animators other than KnockoutAnimator are not attached, so startPassAnimation sees no
        // animator and runs its callback straight away.
        if (animator instanceof KnockoutAnimator)
            playerView.setAnimator((KnockoutAnimator) animator);

        return playerView;
    }


    /**
     * Builds the same adapter as the three-argument get, then attaches the board and, if given,
     * the country helper.
     */
    public static PlayerViewAdapter get(View profileView, SolitaireBoard board, TextView txtNameView, BaseAnimator animator, CountryHelper helper) {
        PlayerViewAdapter playerViewAdapter = get(profileView, txtNameView, animator);
        playerViewAdapter.setBoard(board);
        if (helper != null)
            playerViewAdapter.setCountryHelper(helper);

        return playerViewAdapter;
    }

    public void swapPosition(PlayerViewAdapter other) {
        // The other adapter's old rank is saved before it is overwritten, and both sides keep this
        // adapter's count. Example: this at 1, other at 0 gives other 1 and this 0.
        int higherPos = other.getPosition();
        other.setPosition(getPosition(), getCount());
        setPosition(higherPos, getCount());
    }

    public boolean isLocked() {
        return animating;
    }

    public void setLocked(boolean locked) {
        this.animating = locked;
    }


    public void startPassAnimation(PlayerViewAdapter other, final Runnable onCompleted) {

        // Without an animator the callback runs at once so the caller's follow-up still happens; a
        // null callback is allowed.
        if (this.animator != null)
            this.animator.passAnimation(this, other, onCompleted);
        else if (onCompleted != null)
            onCompleted.run();
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }


    /**
     * Only the local User gets this ribbon. For bronze, size is compared with POSITION_TARGET as
     * the number 3: size 2 shows the fourth-place image, size 3 or more the third-place image.
     */
    public void updateUserRibbon(int size) {
        if (getPlayer() instanceof User) {
            ImageView imgRibbonPlayer = (ImageView) getView().findViewById(R.id.currentPlayerRank);

            if (imgRibbonPlayer != null) {

                switch (getPosition()) {
                    case POSITION_INVALID:
                        imgRibbonPlayer.setVisibility(View.GONE);
                        break;
                    case POSITION_GOLD:
                        imgRibbonPlayer.setImageResource(R.drawable.first_place_user);
                        break;
                    case POSITION_SILVER:
                        imgRibbonPlayer.setImageResource(R.drawable.second_place_user);
                        break;
                    case POSITION_BRONZE:
                        if (size < POSITION_TARGET)
                            imgRibbonPlayer.setImageResource(R.drawable.fourth_place_user);
                        else {
                            imgRibbonPlayer.setImageResource(R.drawable.third_place_user);
                        }
                        break;
                    case POSITION_TARGET:
                        imgRibbonPlayer.setImageResource(R.drawable.fourth_place_user);
                        break;
                }
            }
        }
    }
}
