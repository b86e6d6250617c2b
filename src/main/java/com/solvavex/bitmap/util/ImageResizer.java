package com.solvavex.bitmap.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import net.zenvevik.android.utils.Logger;

/**
 * Loads images into ImageViews, decoded down to about the size given at construction. An image is named by
 * its key: an Integer is a drawable resource id, anything else is the path of an image file.
 * Decoded images are kept in the {@link ImageCache} set with {@link #addImageCache}.
 */
public class ImageResizer {

    private final Resources resources;
    private final int imageWidth;
    private final int imageHeight;

    private ImageCache imageCache;
    private Bitmap loadingBitmap;

    public ImageResizer(Context context, int imageWidth, int imageHeight) {
        this.resources = context.getResources();
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    /**
     * Sets the image shown while an image is being loaded.
     */
    public void setLoadingImage(int resId) {
        loadingBitmap = BitmapFactory.decodeResource(resources, resId);
    }

    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
        imageCache = ImageCache.getInstance(fragmentManager, cacheParams);
    }

    /**
     * @return true if the image of this key is in the memory cache, so {@link #loadImage} shows it at once
     */
    public boolean hasImageInCache(Object key) {
        return key != null && imageCache != null && imageCache.getBitmapFromMemCache(String.valueOf(key)) != null;
    }

    /**
     * Shows the image of this key in the ImageView: from the memory cache if it is there, else the loading
     * image while it is read in the background (disk cache, else decoded from its source).
     */
    public void loadImage(Object key, ImageView imageView) {
        if (key == null) {
            return;
        }
        BitmapDrawable value = imageCache != null ? imageCache.getBitmapFromMemCache(String.valueOf(key)) : null;
        if (value != null) {
            cancelWork(imageView);
            imageView.setImageDrawable(value);
        } else if (cancelPotentialWork(key, imageView)) {
            BitmapWorkerTask task = new BitmapWorkerTask(key, imageView);
            imageView.setImageDrawable(new AsyncDrawable(resources, loadingBitmap, task));
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Puts the image of this key in the cache unless it is in the memory cache already.
     * Blocking: call it off the main thread.
     *
     * @return true if the image is in the memory cache afterwards
     */
    boolean prefetch(Object key) {
        if (key == null) {
            return false;
        }
        if (hasImageInCache(key)) {
            return true;
        }
        return getBitmap(key) != null;
    }

    /**
     * Drops the images held in memory.
     */
    void clearCache() {
        if (imageCache != null) {
            imageCache.clearMemoryCache();
        }
    }

    /**
     * Reads the image of this key from the disk cache, else decodes it from its source, and caches it.
     * Blocking.
     */
    private BitmapDrawable getBitmap(Object key) {
        String data = String.valueOf(key);
        Bitmap bitmap = null;
        if (imageCache != null) {
            bitmap = imageCache.getBitmapFromDiskCache(data);
        }
        if (bitmap == null) {
            bitmap = processBitmap(key);
        }
        if (bitmap == null) {
            Logger.d("could not decode image " + data);
            return null;
        }
        BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
        if (imageCache != null) {
            imageCache.addBitmapToCache(data, drawable);
        }
        return drawable;
    }

    private Bitmap processBitmap(Object key) {
        if (key instanceof Integer) {
            return decodeSampledBitmapFromResource(resources, (Integer) key, imageWidth, imageHeight);
        }
        return decodeSampledBitmapFromFile(String.valueOf(key), imageWidth, imageHeight);
    }

    private static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    private static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filename, options);
    }

    /**
     * The largest power of 2 that keeps both sides of the decoded image at least as large as asked.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    private static void cancelWork(ImageView imageView) {
        BitmapWorkerTask task = getBitmapWorkerTask(imageView);
        if (task != null) {
            task.cancel(true);
        }
    }

    /**
     * Cancels the load running for the ImageView if it is for another key.
     *
     * @return false if the same key is being loaded for it already
     */
    private static boolean cancelPotentialWork(Object key, ImageView imageView) {
        BitmapWorkerTask task = getBitmapWorkerTask(imageView);
        if (task != null) {
            if (key.equals(task.key)) {
                return false;
            }
            task.cancel(true);
        }
        return true;
    }

    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                return ((AsyncDrawable) drawable).getBitmapWorkerTask();
            }
        }
        return null;
    }

    /**
     * Loads one image in the background and shows it if the ImageView still waits for it.
     */
    private class BitmapWorkerTask extends AsyncTask<Void, Void, BitmapDrawable> {

        private final Object key;
        private final WeakReference<ImageView> imageViewReference;

        BitmapWorkerTask(Object key, ImageView imageView) {
            this.key = key;
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected BitmapDrawable doInBackground(Void... params) {
            if (isCancelled()) {
                return null;
            }
            return getBitmap(key);
        }

        @Override
        protected void onPostExecute(BitmapDrawable value) {
            if (isCancelled()) {
                return;
            }
            ImageView imageView = imageViewReference.get();
            if (value != null && imageView != null && getBitmapWorkerTask(imageView) == this) {
                imageView.setImageDrawable(value);
            }
        }
    }

    /**
     * The loading image, holding the task that loads the real one.
     */
    private static class AsyncDrawable extends BitmapDrawable {

        private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

        AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
            super(res, bitmap);
            bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
        }

        BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }
}
