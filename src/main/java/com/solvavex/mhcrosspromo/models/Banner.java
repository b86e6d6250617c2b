/*
 * Describes one promo or ad entry: its kind, ad network settings, a display condition and a list
 * of image versions. Callers add versions through addVersion, ask canShow for a screen
 * orientation, then call getRandomVersion to pick among the versions that fit it. Both methods use
 * the same test: a version fits when its orientation is ANY or equals the requested one.
 */
package com.solvavex.mhcrosspromo.models;

import android.util.Log;

import com.solvavex.mhcrosspromo.helpers.Utils;
import com.solvavex.mhcrosspromo.models.conditions.Condition;

import java.util.ArrayList;

public class Banner {
	public MHxPromo.Type type;
	public String url = "";
	public int chance = 0;
	public MHxPromo.AdType adType;
	public String adUnitId = "";
	public String appKey = "";
	public String appSig = "";
	public String slug = "";

	private ArrayList<BannerVersion> bannerVersions = new ArrayList<BannerVersion>();
	/**
	 * A new Condition has a null type, so its isValid returns false and canShow stays false until
	 * a parsed condition replaces this one.
	 */
	public Condition condition = new Condition();
	
	public BannerVersion getRandomVersion(BannerVersion.Orientation orientation) {
		ArrayList<BannerVersion> vers = new ArrayList<BannerVersion>();
		for (BannerVersion v : bannerVersions) {
			if (v.orientation == BannerVersion.Orientation.ANY || v.orientation == orientation) {
				vers.add(v);
			}
		}

		BannerVersion version = null;
		if (vers.size() > 0) {
			int index = Utils.random(0, vers.size());
			version = vers.get(index);
		}
		else {
			Log.e("MHXP", "No valid versions found! (getRandomVersion)");
		}

		return version;
	}
	
	public void addVersion(BannerVersion bannerVersion) {
		bannerVersions.add(bannerVersion);
	}

	public boolean canShow(BannerVersion.Orientation orientation) {
		try {
			if (type == MHxPromo.Type.AD_BANNER || type == MHxPromo.Type.AD_INTERSTITIAL || type == MHxPromo.Type.AD_VIDEO) {
				return condition.isValid();
			}
			else {
				boolean valid = false;
				for (BannerVersion v : bannerVersions) {
					if (v.orientation == BannerVersion.Orientation.ANY || v.orientation == orientation) {
						valid = true;
						break;
					}
				}
				return valid && condition.isValid();
			}
		}
		catch (Exception ex) {
			Log.e("MHXP", ex.getMessage());
		}

		return false;
	}
}
