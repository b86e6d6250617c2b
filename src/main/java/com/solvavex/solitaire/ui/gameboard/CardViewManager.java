/*
 * Declares what a board needs from its card view provider: views built for cards, the image
 * manager, pile layouts created from views, and control over touch handling.
 */
package com.solvavex.solitaire.ui.gameboard;

import android.view.View;

import com.solvavex.solitaire.game.cards.Card;
import com.solvavex.solitaire.ui.views.CardPileLayout;
import com.solvavex.solitaire.ui.views.PlayingCardView;

public interface CardViewManager {

    public PlayingCardView buildViewForCard(Card card);
    public CardImageManager getCardImageManager();
    public CardPileLayout createPileLayout(View view);
    public void setDisableTouchEvents(boolean disabled);
    public void setTouchInterceptListener(View.OnTouchListener touchListener);
}
