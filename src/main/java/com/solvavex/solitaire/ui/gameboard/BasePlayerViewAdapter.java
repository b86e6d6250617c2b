/*
 * Binds one player's board to a set of views. It holds the board, root view, an optional name
 * TextView and a country helper, and updateView fills the profile image, name text and country
 * badge from the board's player. setBoard and setView must run before updateView or getPlayer,
 * since both use those fields without null checks. The profile and score views are looked up in
 * the root view on every call. The name view is whatever setNameView supplied and may be null.
 */
package com.solvavex.solitaire.ui.gameboard;

import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.solvavex.bitmap.util.RoundedAvatarDrawable;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.game.board.SolitaireBoard;
import com.solvavex.solitaire.models.Player;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.modules.CountryHelper;
import com.solvavex.solitaire.tourney.avatar.AvatarHelper;
import com.solvavex.solitaire.tourney.avatar.handler.IAvatar;
import com.solvavex.solitaire.ui.anim.KnockoutAnimator;
import com.solvavex.solitaire.ui.views.ProfileView;

public class BasePlayerViewAdapter {
    protected View rootView;
    protected SolitaireBoard playerBoard;
    protected TextView txtNameView;
    protected CountryHelper countryHelper;
    protected KnockoutAnimator animator;
    protected boolean fbConnected;

    public void setBoard(SolitaireBoard playerBoard) {
        this.playerBoard = playerBoard;
    }


    public void setAnimator(KnockoutAnimator animator) {
        this.animator = animator;
    }

    public SolitaireBoard getPlayerBoard() {
        return playerBoard;
    }

    public void setView(View view) {
        this.rootView = view;
    }

    public View getView() {
        return rootView;
    }

    public void setCountryHelper(CountryHelper countryHelper) {
        this.countryHelper = countryHelper;
    }

    /**
     * Looks up R.id.viewProfile again on each call, so it always reflects the current root view.
     */
    public ProfileView getProfileView() {
        return (ProfileView) rootView.findViewById(R.id.viewProfile);
    }

    public TextView getScoreView() {
        return (TextView) rootView.findViewById(R.id.txtScore);
    }

    public TextView getNameView() {
        return txtNameView;
    }

    public void setNameView(TextView txtNameView) {
        this.txtNameView = txtNameView;
    }

    public Player getPlayer() {
        return playerBoard.getPlayer();
    }

    /**
     * True when the board's player is a User; updateView then shows the orange avatar and plain
     * name instead of the opponent's country text.
     */
    private boolean isUser() {
        return getPlayer() instanceof User;
    }

    public void updateView(boolean fbConnected) {
        // update profile view
        this.fbConnected = fbConnected;
        // When connected, the avatar handler chosen for this player loads the small profile image,
        // and the name view shows the player's own name.
        if (this.fbConnected) {
            IAvatar handler = AvatarHelper.getHandler(getPlayer(), rootView.getContext(), IAvatar.ProfileSize.small);
            handler.load(getProfileView().getImageView(), null);
            if (getNameView() != null) {
                getNameView().setText(getPlayer().getName());
            }
        } else {
            if (isUser()) {
                getProfileView().getImageView().setImageDrawable(new RoundedAvatarDrawable(BitmapFactory.decodeResource(this.getView().getResources(), R.drawable.avatar_orange)));
                if (getNameView() != null) {
                    getNameView().setText(getPlayer().getName());
                }
            } else {
                // Any other player gets the blue avatar, and the name view gets two lines: the
                // playing_from string at 16sp and the full country name at the
                // tournament_name_text_size dimension.
                getProfileView().getImageView().setImageDrawable(new RoundedAvatarDrawable(BitmapFactory.decodeResource(this.getView().getResources(), R.drawable.avatar_blue)));
                if (getNameView() != null) {
                    // Without a country helper the country cannot be resolved, so the generic
                    // opponent label is shown instead.
                    if (countryHelper != null) {
                        String countryCodeIso2 = countryHelper.getCountryCodeIso2(getPlayer().getCountry());
                        String countryName = countryHelper.getCountryFullName(countryCodeIso2);
                        // Converts 16sp into pixels for the display's scaled density, e.g. 32px at
                        // 2.0; AbsoluteSizeSpan built without the dip flag expects pixels.
                        int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getView().getContext().getResources().getDisplayMetrics());
                        String playingFrom = getView().getResources().getString(R.string.playing_from);
                        SpannableString spannablePlayingFrom = new SpannableString(playingFrom);
                        spannablePlayingFrom.setSpan(new AbsoluteSizeSpan(textSize), 0, playingFrom.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                        SpannableString spannableCountryStr = new SpannableString(countryName);
                        float dimensionsValue = getView().getContext().getResources().getDimension(R.dimen.tournament_name_text_size);
                        // getDimension already returns pixels, so COMPLEX_UNIT_PX leaves the value
                        // unchanged and the cast only drops the fraction.
                        int pxTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, dimensionsValue, getView().getContext().getResources().getDisplayMetrics());
                        spannableCountryStr.setSpan(new AbsoluteSizeSpan(pxTextSize), 0, countryName.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                        // concat keeps each part's spans, so each side of the newline keeps its
                        // own text size.
                        CharSequence finalText = TextUtils.concat(spannablePlayingFrom, "\n", spannableCountryStr);
                        getNameView().setText(finalText);
                    } else {
                        getNameView().setText(R.string.label_opponent);
                    }
                }
            }
        }

        // When connected, every player gets a country badge; when not connected, only players that
        // are not a User get one.
        if (!fbConnected) {
            if (!isUser()) {
                getProfileView().setCountry(getPlayer().getCountry());
            }
        } else {
            getProfileView().setCountry(getPlayer().getCountry());
        }
    }
}
