/*
 * Tells whether a view's background is one of five orange drawables. The set is filled once, when
 * the class loads. A view that is not a BaseView, including null, is always reported as not
 * orange, because instanceof is false for null.
 */
package com.solvavex.build;

import android.view.View;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.ui.views.BaseView;

import java.util.HashSet;
import java.util.Set;

public class GuiConfig {
    private static Set<Integer> orangeResIds = new HashSet<>();

    static {
        orangeResIds.add(R.drawable.bg_button_usemagic_orange);
        orangeResIds.add(R.drawable.bg_button_suggestion_orange);
        orangeResIds.add(R.drawable.bg_button_undo_orange);
        orangeResIds.add(R.drawable.bg_button_orange_universal);
        orangeResIds.add(R.drawable.bg_button_orange_universal_rounded_left);
    }

    public static boolean hasOrangeBackground(View v) {
        boolean isOrange = false;
        if (v instanceof BaseView) {
            BaseView base = (BaseView) v;
            // Membership is by exact resource id, so a new orange drawable counts only once it is
            // added to the static block.
            int resId = base.getBackgroundId();
            isOrange = orangeResIds.contains(resId);
        }
        return isOrange;
    }
}
