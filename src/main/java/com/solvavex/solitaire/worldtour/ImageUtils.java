/*
 * Helpers for sizing world-tour slice images and formatting byte counts. applyLayoutParams decodes
 * only an image's bounds, stores the size on the Slice, and resizes both the SliceView and its
 * ImageView to maxWidth while keeping the aspect ratio.
 */
package com.solvavex.solitaire.worldtour;

import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solvavex.solitaire.worldtour.model.Slice;
import com.solvavex.solitaire.worldtour.ui.view.slice.SliceView;

public class ImageUtils {

    public static final String TAG = "ImageUtils";

    public static void applyLayoutParams(ImageView img, SliceView sliceView, Slice slice, int maxWidth) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the size, so no pixels are loaded into memory.
        options.inJustDecodeBounds = true;
        // If the bounds cannot be decoded, no layout params change.
        if (slice.decodeBounds(options, img.getContext())) {
            Log.d(TAG, "decoded w = " + options.outWidth + " h = " + options.outHeight);
            slice.setResHeight(options.outHeight);
            slice.setResWidth(options.outWidth);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sliceView.getLayoutParams();
            params.width = maxWidth;
            // Keeps the aspect ratio: a 1000×600 image with a maxWidth of 720 gets a height of
            // 432.
            params.height = (int) ((float) options.outHeight * ((float) maxWidth / (float) options.outWidth));
            sliceView.setLayoutParams(params);

            RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) img.getLayoutParams();
            imgParams.width = params.width;
            imgParams.height = params.height;

            img.setLayoutParams(imgParams);
        }
    }

    /**
     * Divides by 1024 twice: 1572864 bytes gives "1.5 MB". String.format uses the default locale,
     * so the decimal separator may differ.
     */
    public static String formatMemoryText(long memory) {
        final float megs = memory * 1.0f / 1024 / 1024;
        return String.format("%.1f MB", megs);
    }
}
