/*
 * Holds the game layout container and a separate theme container that receives decoration views,
 * and runs the enabled themes. HalloweenTheme calls back into it for both containers, for image
 * creation and for placement.
 */
package com.solvavex.solitaire.ui.gameboard.theme;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;

public class ThemeManager {


    private FrameLayout layoutContainer;

    private FrameLayout themeContainer;

    public ThemeManager(FrameLayout container, FrameLayout themeContainer) {
        this.layoutContainer = container;
        this.themeContainer = themeContainer;
    }

    public ImageView createImage(Context context, int resId) {
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(resId);
        // Wrap-content size with top-left gravity means the margins set later in positionView act
        // as plain offsets from the container's top-left corner.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        imageView.setLayoutParams(lp);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return imageView;
    }


    public void positionView(View v, Rect bounds) {
        // The cast requires FrameLayout layout params, which createImage supplies. The rectangle's
        // size and top-left corner become the width, height and margins before the view is added
        // to the theme container.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
        lp.width = bounds.width();
        lp.height = bounds.height();
        lp.topMargin = bounds.top;
        lp.leftMargin = bounds.left;
        themeContainer.addView(v);
    }

    public void applyThemes() {

        if (Config.enabled(FeatureDef.FT_THEME_HALLOWEEN)) {
            new HalloweenTheme(this).apply();
        }

    }

    public FrameLayout getLayoutContainer() {
        return layoutContainer;
    }

    public FrameLayout getThemeContainer() {
        return themeContainer;
    }




}
