/*
 * Writes a resized JPEG copy of an image file, and crops bitmaps to a centred square. saveResized
 * first reads only the bounds, then picks a power-of-two sample size and decodes. It scales to the
 * exact width and height without keeping the aspect ratio, writes the JPEG, and recycles both
 * bitmaps.
 */
package com.solvavex.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.zenvevik.android.utils.Logger;

public class BitmapUtils {

    private static final int JPEG_QUALITY = 90;

    /**
     * Writes a copy of the src image, scaled to width x height, to dst (JPEG).
     *
     * @return true if dst was written
     */
    public static boolean saveResized(File src, File dst, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With bounds only, decodeFile fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src.getAbsolutePath(), options);

        // decode no larger than needed, then scale to the exact size
        int inSampleSize = 1;
        // Doubles while a further halving still covers both target sides: a 1000x800 source for
        // 200x150 stops at 4, decoding 250x200 before the final scale.
        while (options.outWidth / (inSampleSize * 2) >= width && options.outHeight / (inSampleSize * 2) >= height) {
            inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        Bitmap decoded = BitmapFactory.decodeFile(src.getAbsolutePath(), options);
        if (decoded == null) {
            Logger.d("could not decode " + src);
            return false;
        }

        Bitmap resized = Bitmap.createScaledBitmap(decoded, width, height, true);
        boolean saved = false;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(dst);
            saved = resized.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } catch (IOException e) {
            Logger.e(e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    saved = false;
                }
            }
            // createScaledBitmap can return the same bitmap when the size already matches, so it
            // is recycled only once.
            if (resized != decoded) {
                resized.recycle();
            }
            decoded.recycle();
        }
        // A failed close also counts as not written.
        return saved && dst.exists();
    }

    /**
     * @return the largest centred square of the bitmap
     */
    public static Bitmap getCenterCrop(Bitmap src) {
        int width = src.getWidth();
        int height = src.getHeight();
        int size = Math.min(width, height);
        // A 300x200 bitmap gives a 200x200 crop starting at x 50, y 0.
        return Bitmap.createBitmap(src, (width - size) / 2, (height - size) / 2, size, size);
    }
}
