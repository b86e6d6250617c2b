/*
 * Map slice backed by a drawable resource, addressed by an android.resource URI built from the
 * package name and the slice name. Streams open through the content resolver, the cache key is the
 * resource id, and decodeBounds decodes from such a stream.
 */
package com.solvavex.solitaire.worldtour.model;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class ResourceSlice extends Slice {
	
	public static final float SCALE_FACTOR = 0.64f;
	
	private static final String TAG = "ResourceSlice";

	int resId;
	
	public int getResId() {
		return resId;
	}
	
	String name;

	public ResourceSlice(int resId) {
		super();
		this.resId = resId;
	}

	public ResourceSlice(String name) {
		super();
		this.name = name;
	}

	public ResourceSlice(String name, int resId) {
		super();
		this.name = name;
		this.resId = resId;
	}
	
	@Override
	public InputStream getInputStream(Context context) throws IOException {
		Uri uri = getUri(context);
		InputStream imageStream = context.getContentResolver().openInputStream(uri);
		return imageStream;
	}

	@Override
	public Uri getUri(Context context) {
		return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE+"://"+context.getPackageName()+"/drawable/"+name);
	}

	@Override
	public Object getCacheKey() {
		// Is 0 when only the name constructor was used, so all such slices share one key.
		return getResId();
	}

	@Override
	public boolean decodeBounds(BitmapFactory.Options options, Context context) {
		boolean result = false;
		try {
			// Decoded sizes go into options; an IOException while opening the stream returns
			// false.
			BitmapFactory.decodeStream(getInputStream(context), null, options);
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
}
