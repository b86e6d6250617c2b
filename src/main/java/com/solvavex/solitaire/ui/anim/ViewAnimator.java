/*
 * Plain BaseAnimator with no added behaviour, built over the given overlay.
 */
package com.solvavex.solitaire.ui.anim;

import android.widget.FrameLayout;

public class ViewAnimator extends BaseAnimator {

    public ViewAnimator(FrameLayout viewOverlay) {
        super(viewOverlay);
    }
}
