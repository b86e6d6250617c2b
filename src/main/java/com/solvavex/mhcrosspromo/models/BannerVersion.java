/*
 * Holds one image variant of a banner: its picture, text zones, sizes, background, orientation,
 * screen location and scale mode.
 */
package com.solvavex.mhcrosspromo.models;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class BannerVersion {
	public enum Orientation {
		ANY,
		PORTRAIT,
		LANDSCAPE,
	}
	
	/**
	 * These are non-static inner classes, so each instance needs an enclosing BannerVersion;
	 * layout width and height default to WRAP_CONTENT, while Size starts at zero.
	 */
	public class BannerSize {
		public int width = ViewGroup.LayoutParams.WRAP_CONTENT;
		public int height = ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	public class Size {
		public int width;
		public int height;
	}
	
	public String slug = "invalid_v_slug";
	public String image = "";
	public boolean downloaded = false;
	public ArrayList<VersionZone> zones = new ArrayList<>();
	public Size size = new Size();
	public String backgroundColor = "";
	public BannerSize bannerSize = new BannerSize();
	public Orientation orientation = Orientation.ANY;
	public String location = String.valueOf(RelativeLayout.CENTER_IN_PARENT);
	public ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
}
