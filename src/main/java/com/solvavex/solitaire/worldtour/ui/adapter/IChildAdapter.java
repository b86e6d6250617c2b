/*
 * List adapter that maps a parent item's index to a range of its own positions.
 */
package com.solvavex.solitaire.worldtour.ui.adapter;

import android.widget.ListAdapter;

public interface IChildAdapter extends ListAdapter {

    public int getStartIndex(int parentIndex);

    public int getEndIndex(int parentIndex);
    
}
