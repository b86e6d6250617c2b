/*
 * Map slice backed by a JPEG in the internal world tour directory, named after the slice with .jpg
 * appended. The File is built lazily and then cached. Streams open through the content resolver
 * from a file URI, while decodeBounds decodes straight from the path. The cache key is the path
 * captured at construction, so only the name-and-context constructor gives a non-null key.
 */
package com.solvavex.solitaire.worldtour.model;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.solvavex.android.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FileSlice extends Slice {

    public static final float SCALE_FACTOR = 0.64f;

    private static final String TAG = "ResourceSlice";

    int resId;

    public int getResId() {
        return resId;
    }

    String name;

    private String path;

    private File file;

    public FileSlice(int resId) {
        super();
        this.resId = resId;
    }

    public FileSlice(String name) {
        super();
        this.name = name;
    }

    public FileSlice(String name, Context context) {
        this(name);
        // Resolves the path eagerly so getCacheKey can return it without a Context.
        path = getPath(context);
    }

    @Override
    public InputStream getInputStream(Context context) throws IOException {
        Uri uri = getUri(context);
        InputStream imageStream = context.getContentResolver()
                .openInputStream(uri);
        return imageStream;
    }

    @Override
    public Uri getUri(Context context) {
        return Uri.fromFile(getFile(context));
    }

    public File getFile(Context context) {
        // Built once and reused, so the Context from the first call fixes the directory.
        if (file == null) {
            file = new File(FileUtil.getInternalDirWorldTour(context), name
                    + ".jpg");
        }
        return file;
    }

    public String getPath(Context context) {
        return getFile(context).getAbsolutePath();
    }

    @Override
    public Object getCacheKey() {
        return path;
    }

    @Override
    public boolean decodeBounds(BitmapFactory.Options options, Context context) {
        boolean result = false;
        try {
            // Sizes are written into options; with inJustDecodeBounds set, no bitmap is allocated.
            BitmapFactory.decodeFile(getPath(context), options);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
