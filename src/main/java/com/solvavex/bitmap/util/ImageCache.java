package com.solvavex.bitmap.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.zenvevik.android.utils.Logger;

/**
 * Bitmap cache of an {@link ImageResizer}: a memory cache (LRU, sized by {@link ImageCacheParams}) in front of a
 * disk cache of the resized images in a directory of the app's cache dir. The instance is kept in a retained
 * fragment, so it outlives configuration changes of the activity.
 */
public class ImageCache {

    private static final String TAG = "ImageCache";

    // default memory cache size in kilobytes
    private static final int DEFAULT_MEM_CACHE_SIZE = 1024 * 5; // 5MB

    private static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;
    private static final int DEFAULT_COMPRESS_QUALITY = 70;

    private final ImageCacheParams cacheParams;
    private final LruCache<String, BitmapDrawable> memoryCache;

    private ImageCache(ImageCacheParams cacheParams) {
        this.cacheParams = cacheParams;
        Logger.d("memory cache size (KB) " + cacheParams.memCacheSize + " disk cache " + cacheParams.diskCacheDir);
        memoryCache = new LruCache<String, BitmapDrawable>(cacheParams.memCacheSize) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                // size in kilobytes, at least 1
                int kb = value.getBitmap().getByteCount() / 1024;
                return kb == 0 ? 1 : kb;
            }
        };
    }

    /**
     * Finds the cache kept for these parameters in the retained fragment of fragmentManager, or creates it.
     */
    static ImageCache getInstance(FragmentManager fragmentManager, ImageCacheParams cacheParams) {
        RetainFragment retainFragment = findOrCreateRetainFragment(fragmentManager, TAG + cacheParams.uniqueName);
        ImageCache imageCache = retainFragment.getImageCache();
        if (imageCache == null) {
            imageCache = new ImageCache(cacheParams);
            retainFragment.setImageCache(imageCache);
        }
        return imageCache;
    }

    /**
     * Puts the image in the memory cache, and in the disk cache if it is not there yet.
     * Writes to disk: call it off the main thread.
     */
    void addBitmapToCache(String data, BitmapDrawable value) {
        if (data == null || value == null) {
            return;
        }
        memoryCache.put(data, value);

        File file = getDiskCacheFile(data);
        if (!file.exists()) {
            OutputStream out = null;
            try {
                cacheParams.diskCacheDir.mkdirs();
                out = new FileOutputStream(file);
                value.getBitmap().compress(cacheParams.compressFormat, cacheParams.compressQuality, out);
            } catch (IOException e) {
                Logger.e(e);
                file.delete();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }
        }
    }

    BitmapDrawable getBitmapFromMemCache(String data) {
        return memoryCache.get(data);
    }

    /**
     * Reads the image from the disk cache. Reads from disk: call it off the main thread.
     *
     * @return the bitmap, or null if it is not in the disk cache
     */
    Bitmap getBitmapFromDiskCache(String data) {
        File file = getDiskCacheFile(data);
        if (!file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * Drops every image from the memory cache; the disk cache stays.
     */
    void clearMemoryCache() {
        memoryCache.evictAll();
    }

    private File getDiskCacheFile(String data) {
        return new File(cacheParams.diskCacheDir, hashKeyForDisk(data));
    }

    /**
     * A file name for the key: the hex MD5 of the key.
     */
    private static String hashKeyForDisk(String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(key.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                String hex = Integer.toHexString(0xFF & b);
                if (hex.length() == 1) {
                    sb.append('0');
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(key.hashCode());
        }
    }

    private static RetainFragment findOrCreateRetainFragment(FragmentManager fm, String tag) {
        RetainFragment retainFragment = (RetainFragment) fm.findFragmentByTag(tag);
        if (retainFragment == null) {
            retainFragment = new RetainFragment();
            fm.beginTransaction().add(retainFragment, tag).commitAllowingStateLoss();
        }
        return retainFragment;
    }

    /**
     * Parameters of an {@link ImageCache}.
     */
    public static class ImageCacheParams {

        private final String uniqueName;
        private final File diskCacheDir;
        private int memCacheSize = DEFAULT_MEM_CACHE_SIZE;
        private Bitmap.CompressFormat compressFormat = DEFAULT_COMPRESS_FORMAT;
        private int compressQuality = DEFAULT_COMPRESS_QUALITY;

        /**
         * @param uniqueName name of the disk cache directory, inside the app's cache dir
         */
        public ImageCacheParams(Context context, String uniqueName) {
            this.uniqueName = uniqueName;
            diskCacheDir = new File(context.getCacheDir(), uniqueName);
        }

        /**
         * Sets the memory cache size to a share of the memory available to the app (0.4f is 40%).
         */
        public void setMemCacheSizePercent(float percent) {
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }

    /**
     * Headless fragment, retained over configuration changes, that keeps the {@link ImageCache}.
     */
    public static class RetainFragment extends Fragment {

        private ImageCache imageCache;

        public RetainFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }

        ImageCache getImageCache() {
            return imageCache;
        }

        void setImageCache(ImageCache imageCache) {
            this.imageCache = imageCache;
        }
    }
}
