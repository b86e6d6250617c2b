package com.solvavex.solitaire.worldtour.ui.view.city;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * root of a city marker (wt_city), the view class of the city layer in MultiLayerListView
 */
public class CityView extends FrameLayout {

    public CityView(Context context) {
        super(context);
    }

    public CityView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CityView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
