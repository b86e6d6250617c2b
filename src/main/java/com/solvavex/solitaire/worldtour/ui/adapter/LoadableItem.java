/*
 * Item that carries its list position and a flag for whether it is loaded.
 */
package com.solvavex.solitaire.worldtour.ui.adapter;

public interface LoadableItem {

    public void setIndex(int index);

    public int getIndex();

    public void setLoaded(boolean isLoaded);

    public boolean isLoaded();

}
