/*
 * Pairs one placement zone with the banners that may fill it, kept in the order add was called.
 */
package com.solvavex.mhcrosspromo.models;

import java.util.ArrayList;

public class BannerGroup {
	public MHxPromo.PlacementZone placementZone;
	public ArrayList<Banner> banners = new ArrayList<>();

	public BannerGroup(MHxPromo.PlacementZone bannerType) {
		placementZone = bannerType;
	}
	
	public void add(Banner banner) {
		banners.add(banner);
	}
}
