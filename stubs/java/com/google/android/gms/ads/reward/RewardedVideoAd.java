/* Stand-in for the Google Mobile Ads SDK (not served here): no ad network, so no ad ever loads. */
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    /** No ad network: the ad never loads and the listener is never called. */
    public void loadAd(String adUnitId, AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
    }

    /** Shows nothing, as no ad was loaded. */
    public void show() {
    }
}
