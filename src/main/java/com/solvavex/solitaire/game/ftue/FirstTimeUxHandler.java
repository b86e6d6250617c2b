/*
 * Lets an implementer swallow a click on a view; returning true means the click is consumed and
 * not passed on.
 */
package com.solvavex.solitaire.game.ftue;

import android.view.View;

public interface FirstTimeUxHandler {
    public boolean consumeClick(View v, boolean always);
}
