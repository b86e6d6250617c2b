/*
 * Inflates a first-time-user bubble for a target at a given y, without starting the app, and
 * checks the bubble's id, its text and its frame layout params.
 */
package com.solvavex.solitaire.ui.views.ftue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.game.ftue.FtueEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BubbleMessageViewTest {

    @Test
    public void inflatesTheFtueBubbleBelowItsTarget() {
        FrameLayout overlay = new FrameLayout(RuntimeEnvironment.getApplication());
        // The BELOW position places the bubble under its target.
        FtueEntity entity = new FtueEntity(R.id.btnExit, R.string.ftue_message_button_help, "help",
                FtueEntity.PositionType.BELOW);
        entity.setTargetY(120);

        View bubble = BubbleMessageView.getBubble(overlay, entity, "Tap here for help");

        assertTrue(bubble instanceof BubbleMessageView);
        assertEquals(R.id.rlBubbleContainer, bubble.getId());
        assertEquals("Tap here for help", ((TextView) bubble.findViewById(R.id.bubbleText)).getText().toString());
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bubble.getLayoutParams();
        // A BELOW bubble is pinned to the overlay's top, with topMargin equal to targetY (120) and
        // a left margin of margin_bubble_left converted to pixels.
        assertEquals(Gravity.TOP, lp.gravity);
        assertEquals(120, lp.topMargin);
        assertEquals(RuntimeEnvironment.getApplication().getResources().getDimensionPixelSize(R.dimen.margin_bubble_left),
                lp.leftMargin);
    }
}
