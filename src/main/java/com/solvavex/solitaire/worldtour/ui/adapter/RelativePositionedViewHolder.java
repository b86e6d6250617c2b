package com.solvavex.solitaire.worldtour.ui.adapter;

/**
 * tag of a child layer view: its position inside the parent slice as fractions of the slice width (x)
 * and height (y), and its position in the child adapter
 */
public class RelativePositionedViewHolder {

    Float x;
    Float y;
    int adapterIndex;

    public Float getX() {
        return x;
    }

    public void setX(Float x) {
        this.x = x;
    }

    public Float getY() {
        return y;
    }

    public void setY(Float y) {
        this.y = y;
    }

    public int getAdapterIndex() {
        return adapterIndex;
    }

    public void setAdapterIndex(int adapterIndex) {
        this.adapterIndex = adapterIndex;
    }

    @Override
    public String toString() {
        return "{index: " + adapterIndex + " x: " + x + " y: " + y + "}";
    }
}
