/*
 * Flattens a Banner and its BannerVersion into public fields that tracking backends read.
 */
package com.solvavex.mhcrosspromo.trackings.models;

import com.solvavex.mhcrosspromo.models.Banner;
import com.solvavex.mhcrosspromo.models.BannerVersion;
import com.solvavex.mhcrosspromo.models.MHxPromo;

public class TrackerEvent {

	public enum EventAction {
		CLICKED,
		VIEWED,
		CLOSED,
		FAILED_TO_LOAD
	}
	
	public String bannerID = null;
	public String versionID = null;
	public String bannerType = null;
	public Boolean isExternalAd = false;
	public String adType = null;
	public String adUnitID = null;
	
	public TrackerEvent(Banner banner, BannerVersion version) {
		this.bannerID = banner.slug;
		this.bannerType = banner.type.toString();
		
		// Only BANNER and INTERSTITIAL read the version slug; any other type is flagged external
		// and carries the ad type and ad unit id, so version may be null there.
		if (banner.type == MHxPromo.Type.BANNER || banner.type == MHxPromo.Type.INTERSTITIAL) {
			this.versionID = version.slug;
		}
		else {
			this.isExternalAd = true;
			this.adType = banner.adType.toString();
			this.adUnitID = banner.adUnitId;
		}
	}
}
