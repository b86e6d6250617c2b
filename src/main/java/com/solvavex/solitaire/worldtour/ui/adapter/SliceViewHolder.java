/*
 * View holder for a slice row, stored as the row view's tag. It keeps the background image and the
 * SliceView found once at inflation, the list position from the last bind, and a cloud property
 * that SliceAdapter clears on each bind.
 */
package com.solvavex.solitaire.worldtour.ui.adapter;

import android.widget.ImageView;

import com.solvavex.solitaire.worldtour.model.CloudProperty;
import com.solvavex.solitaire.worldtour.ui.view.slice.SliceView;

public class SliceViewHolder {

    public ImageView getImg() {
        return img;
    }

    public void setImg(ImageView img) {
        this.img = img;
    }

    public SliceView getSliceView() {
        return sliceView;
    }

    public void setSliceView(SliceView sliceView) {
        this.sliceView = sliceView;
    }

    public int getAdapterIndex() {
        return adapterIndex;
    }

    public void setAdapterIndex(int adapterIndex) {
        this.adapterIndex = adapterIndex;
    }

    ImageView img;
    SliceView sliceView;
    int adapterIndex;
    CloudProperty cloudProperty;

    public CloudProperty getCloudProperty() {
        return cloudProperty;
    }

    public void setCloudProperty(CloudProperty cloudProperty) {
        this.cloudProperty = cloudProperty;
    }

}
