package com.solvavex.solitaire.worldtour.ui.adapter;

import android.widget.BaseAdapter;

/**
 * The null getItem is a default only. Subclasses return their items, and by Java's covariant
 * return rule those item types must implement LoadableItem.
 */
public abstract class SegmentedAdapter extends BaseAdapter {
    @Override
    public LoadableItem getItem(int position) {
        return null;
    }

    /**
     * @return the index of the loaded element closest to the top
     */
    public abstract int getTopLoadedIndex();

    /**
     * @return the index of the loaded element closest to the bottom
     */
    public abstract int getBottomLoadedIndex();

}
