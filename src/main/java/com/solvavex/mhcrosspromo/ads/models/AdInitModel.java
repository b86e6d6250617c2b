package com.solvavex.mhcrosspromo.ads.models;

import com.solvavex.mhcrosspromo.models.MHxPromo;

/**
 * What an ad network is initialised with:
 * its keys and whether it will show videos
 */
public class AdInitModel {
    public MHxPromo.AdType adType = null;
    public String appKey = "";
    public String appSig = "";
    public boolean hasVideo = false;
}
