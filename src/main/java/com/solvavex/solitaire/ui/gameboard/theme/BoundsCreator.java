/*
 * Computes the free rectangle, in the container's coordinates, that is bounded by up to four
 * neighbouring views. Callers set the neighbours through setters that each return this for
 * chaining, then call getBounds. Any side left unset falls back to the matching edge of the
 * container.
 */
package com.solvavex.solitaire.ui.gameboard.theme;

import android.graphics.Rect;
import android.view.View;

import com.solvavex.solitaire.ui.anim.AnimationUtils;

public class BoundsCreator {

    private View container;

    private View toLeft;
    private View toRight;
    private View aboveView;
    private View belowView;


    public BoundsCreator(View container) {
        this.container = container;
    }

    public BoundsCreator setBelowView(View view) {
        this.belowView = view;
        return this;
    }

    public BoundsCreator setAboveView(View view) {
        this.aboveView = view;
        return this;
    }

    public BoundsCreator setToLeftOf(View view) {
        this.toLeft = view;
        return this;
    }

    public BoundsCreator setToRightOf(View view) {
        this.toRight = view;
        return this;
    }


    public Rect getBounds() {
        // Each edge is an offset from AnimationUtils.getViewLocation, measured relative to
        // container. Top is the below view's top plus its height, e.g. y 120 and height 80 give
        // 200.
        int top = belowView == null ? 0 : AnimationUtils.getViewLocation(belowView, container)[1] + belowView.getHeight();
        int left = (this.toLeft == null ? 0 : AnimationUtils.getViewLocation(toLeft, container)[0] + toLeft.getWidth());
        int right = this.toRight == null ? container.getWidth() : AnimationUtils.getViewLocation(toRight, container)[0];
        int bottom = this.aboveView == null ? container.getHeight() : AnimationUtils.getViewLocation(aboveView, container)[1];
        Rect bounds = new Rect(left, top, right, bottom);
        return bounds;
    }


}
