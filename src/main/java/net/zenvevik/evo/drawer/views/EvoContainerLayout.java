/*
 * A plain FrameLayout subclass whose three constructors pass their arguments straight to
 * FrameLayout, so it can be built from code or inflated from XML.
 */
package net.zenvevik.evo.drawer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class EvoContainerLayout extends FrameLayout {

    public EvoContainerLayout(Context context) {
        super(context);
    }

    public EvoContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EvoContainerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
