package com.solvavex.mhcrosspromo.views;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ImageView;

/**
 * Image of a banner; tells its callback the size
 * it is drawn at, once for every new size
 */
public class BannerView extends ImageView {

    public interface OnDrawCallback {
        void onDraw();
    }

    public int width = 0;
    public int height = 0;
    private OnDrawCallback onDrawCallback = null;

    public BannerView(Context context) {
        super(context);
    }

    public void setOnDrawCallback(OnDrawCallback callback) {
        this.onDrawCallback = callback;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getWidth();
        int h = getHeight();
        if (w > 0 && h > 0 && (w != width || h != height)) {
            width = w;
            height = h;
            if (onDrawCallback != null)
                onDrawCallback.onDraw();
        }
    }
}
