/*
 * Base for map slices shown in the adapter: it holds the decoded resource size, the cities on the
 * slice, a user level, a loaded flag and the adapter position. Subclasses supply the stream, cache
 * key and bounds decoding, and getUri throws unless a subclass overrides it.
 */
package com.solvavex.solitaire.worldtour.model;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.solvavex.build.Assert;
import com.solvavex.solitaire.worldtour.ui.adapter.LoadableItem;

import java.io.IOException;
import java.io.InputStream;

public abstract class Slice implements LoadableItem {

	int resWidth;
	int resHeight;
	/**
	 * -1 means unset; getIndex asserts that setIndex was called first.
	 */
	private int adapterIndex = -1;
	
	public void setResWidth(int resWidth) {
		this.resWidth = resWidth;
	}

	public void setResHeight(int resHeight) {
		this.resHeight = resHeight;
	}
	
	public Uri getUri(Context context) {
		throw new RuntimeException("must implement this");
	}
	
	public void setCities(CityInfo[] cities) {
		this.cities = cities;
	}

	public CityInfo[] getCities() {
		return cities;
	}

	private CityInfo[] cities;
	
	public int getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(int userLevel) {
		this.userLevel = userLevel;
	}

	private int userLevel;
	
	public abstract InputStream getInputStream(Context context) throws IOException;

	public abstract Object getCacheKey(); 
	
	public abstract boolean decodeBounds(BitmapFactory.Options options, Context context);

	private boolean loaded;
	
	public Slice() {
		;
	}
	
	@Override
	public boolean isLoaded() {
		return loaded;
	}
	
	@Override
	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	@Override
	public int getIndex() {
		Assert.True(adapterIndex >= 0, "forgot to set index");
		return adapterIndex;
	}

	@Override
	public void setIndex(int index) {
		this.adapterIndex = index;
	}
}
