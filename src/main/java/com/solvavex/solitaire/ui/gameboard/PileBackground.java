/*
 * Maps KING, the four ace suits and DECK_REFRESH to a pile background drawable, holding one id for
 * the regular card image manager and one for the large variant.
 */
package com.solvavex.solitaire.ui.gameboard;

import com.solvavex.solitaire.R;

public enum PileBackground {
    KING(R.drawable.bg_king, R.drawable.bg_king),
    ACE_HEARTS(R.drawable.bg_ace_heart, R.drawable.bg_ace_heart),
    ACE_SPADES(R.drawable.bg_ace_spade, R.drawable.bg_ace_spade),
    ACE_DIAMONDS(R.drawable.bg_ace_diamond, R.drawable.bg_ace_diamond),
    ACE_CLUBS(R.drawable.bg_ace_club, R.drawable.bg_ace_club),
    DECK_REFRESH(R.drawable.bg_deck_refresh, R.drawable.bg_deck_refresh);

    int resId;
    int tabletResId;

    PileBackground(int resId, int tabletId) {
        this.resId = resId;
        this.tabletResId = tabletId;
    }

    public int getResId(CardImageManager imgManager) {
        // A CardImageManagerLarge, or any subclass of it, gets the tablet id. Each constant passes
        // the same drawable for both ids, so both branches yield the same image.
        return imgManager instanceof CardImageManagerLarge ? tabletResId : resId;
    }
}
