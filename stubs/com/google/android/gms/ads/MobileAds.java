// Stand-in for the AdMob SDK class of the same name: only the members the game's ad controllers use.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

/**
 * Entry of the ad SDK: nothing to initialize; each call makes a new rewarded video ad.
 */
public class MobileAds {
    public static void initialize(Context context, String appId) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // New ad each call, unlike the SDK's shared instance.
        return new RewardedVideoAd();
    }
}
