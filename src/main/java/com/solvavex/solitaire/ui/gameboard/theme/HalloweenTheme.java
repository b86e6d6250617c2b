/*
 * Places themed images over the game board. apply walks every entry of the nested enum and skips
 * any entry whose image id is zero. For each remaining entry it measures the free rectangle
 * between that entry's neighbour views with BoundsCreator, then has the ThemeManager create the
 * image and add it at that rectangle. Neighbours are looked up in the layout container, while
 * positions are measured relative to the theme container.
 */
package com.solvavex.solitaire.ui.gameboard.theme;

import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solvavex.solitaire.R;

public class HalloweenTheme {

    private final ThemeManager manager;

    public HalloweenTheme(ThemeManager th) {
        this.manager = th;
    }

    public void apply() {
        for (AttachedView attachedView : AttachedView.values()) {
            // A zero image id marks an entry with nothing to draw, so the only entry, test, is
            // skipped.
            if (attachedView.resId != 0) {
                Rect bounds = attachedView.getBoundsCreator(manager.getLayoutContainer(), manager.getThemeContainer()).getBounds();
                ImageView img = manager.createImage(manager.getLayoutContainer().getContext(), attachedView.resId);
                manager.positionView(img, bounds);
            }
        }
    }


    enum AttachedView {

        /**
         * The arguments are, in constructor order, the image id and then the above, below, left
         * and right neighbour view ids.
         */
        test(0, 0, 0, 0, R.id.deckContainer);


        int resId;

        int aboveId;
        int belowId;
        int toLeftId;
        int toRightId;

        AttachedView(int imgId, int above, int below, int left, int right) {
            this.resId = imgId;
            this.aboveId = above;
            this.belowId = below;
            this.toLeftId = left;
            this.toRightId = right;
        }


        public BoundsCreator getBoundsCreator(FrameLayout layoutContainer, FrameLayout themeContainer) {
            BoundsCreator bc = new BoundsCreator(themeContainer)
                    .setAboveView(getView(layoutContainer, aboveId))
                    .setBelowView(getView(layoutContainer, belowId))
                    .setToLeftOf(getView(layoutContainer, toLeftId))
                    .setToRightOf(getView(layoutContainer, toRightId))
            ;
            return bc;
        }

        private View getView(View layoutContainer, int aboveId) {
            return layoutContainer.findViewById(aboveId);
        }

    }


}
