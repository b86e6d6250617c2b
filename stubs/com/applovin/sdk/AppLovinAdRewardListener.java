/* Stand-in for the AppLovin SDK's AppLovinAdRewardListener (com.applovin.sdk), written from this app's callers
   (VideoProviderAppLovin, which overrides all five methods, userDeclinedToViewAd included). */
package com.applovin.sdk;

import java.util.Map;

public interface AppLovinAdRewardListener {

    void userRewardVerified(AppLovinAd ad, Map response);

    void userOverQuota(AppLovinAd ad, Map response);

    void userRewardRejected(AppLovinAd ad, Map response);

    void validationRequestFailed(AppLovinAd ad, int responseCode);

    void userDeclinedToViewAd(AppLovinAd ad);
}
