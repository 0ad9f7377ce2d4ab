/* Stand-in for the Google Mobile Ads SDK (not served here): no ad network, so no ad ever loads. */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {

    public RewardedAd(Context context, String adUnitId) {
    }

    /** No ad network: the ad never loads and the callback is never called. */
    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
    }

    public boolean isLoaded() {
        return false;
    }

    /** Shows nothing, as no ad was loaded. */
    public void show(Activity activity, RewardedAdCallback callback) {
    }
}
