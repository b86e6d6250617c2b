/*
 * Caches decoded drawable bitmaps in one shared instance, keyed by resource id and held through
 * weak references so the cache does not keep them alive. Images that are nearly square are
 * returned as decoded, and the rest are center-cropped by BitmapUtils.
 */
package com.solvavex.solitaire.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.solvavex.android.util.BitmapUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class RoundBitmapProvider
{

    public static final float MIN_DIFF_SQUARE_PERCENT = 0.015f;
    private static RoundBitmapProvider instance;

    HashMap<Integer, WeakReference<Bitmap>> resourceDecodedBitmaps = new HashMap<>();

    private RoundBitmapProvider()
    {
    }

    public static RoundBitmapProvider get()
    {
        if (instance == null)
        {
            instance = new RoundBitmapProvider();
        }
        return instance;
    }

    public Bitmap getSquareResourceDecodedBitmap(Resources resources, int resourceId)
    {
        WeakReference<Bitmap> bmpRef = resourceDecodedBitmaps.get(resourceId);
        Bitmap bitmap = getCacheOrCreate(bmpRef, BitmapFactory.decodeResource(resources, resourceId));
        resourceDecodedBitmaps.put(resourceId, new WeakReference<>(bitmap));
        return bitmap;
    }


    /**
     * A live cached bitmap wins. Otherwise the new bitmap is cropped when the side difference over
     * the longer side exceeds MIN_DIFF_SQUARE_PERCENT. For example, 100x98 gives 2/100 = 0.02 and
     * is cropped, while 200x198 gives 0.01 and is kept.
     */
    private Bitmap getCacheOrCreate(WeakReference<Bitmap> bmpRef, Bitmap originalBmp)
    {

        return (bmpRef != null && bmpRef.get() != null) ? bmpRef.get() :
               (originalBmp != null &&
                (Math.abs(originalBmp.getWidth() - originalBmp.getHeight())) /
                (float) (Math.max(originalBmp.getWidth(), originalBmp.getHeight())) >
                MIN_DIFF_SQUARE_PERCENT) ?
               BitmapUtils.getCenterCrop(originalBmp) : originalBmp;

    }


    /**
     * Recycles every bitmap still reachable and empties the cache. Any caller still holding one of
     * them must stop drawing it.
     */
    public void recycle()
    {
        for (WeakReference<Bitmap> bmpRef : resourceDecodedBitmaps.values())
        {
            if (bmpRef != null)
            {
                Bitmap bitmap = bmpRef.get();
                if (bitmap != null)
                {
                    bitmap.recycle();
                }
            }
        }
        resourceDecodedBitmaps.clear();
    }
}
