/*
 * Keeps one AdMob rewarded video loaded for the activity and passes the reward on to the game. The
 * constructor initializes the SDK, registers this object as the listener and starts the first
 * load. loadAd is guarded by requesting, so only one load runs at a time, and closing a video
 * triggers the next load. rewardReady becomes true when a video loads and is cleared when a new
 * load starts.
 */
package com.bellelio.graden.mania.fruits.party;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import fruits.link.garden.mania.R;

import p.sunmes.les.callback.EventHandler;

/**
 * Controller of the rewarded video in admob
 */
public final class RewardedVideoAdController implements RewardedVideoAdListener {

    RewardedVideoAd rewardedVideoAd;
    GameActivity activity;
    private boolean rewardReady = false;
    EventHandler<Boolean> rewardCallback;
    boolean requesting = false;

    public boolean isRewardReady() {
        return rewardReady;
    }

    public RewardedVideoAdController(GameActivity activity) {
        this.activity = activity;
        MobileAds.initialize(activity, " ca-app-pub-0000000000000000~0000000000");
        // The SDK returns a shared instance, so the listener set next receives every
        // rewarded-video event.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
        rewardedVideoAd.setRewardedVideoAdListener(this);
        loadAd();
    }

    public void loadAd() {

        // After a video is shown isLoaded is false, so the call from onRewardedVideoAdClosed
        // passes this check and fetches a fresh one.
        if (!rewardedVideoAd.isLoaded() && !requesting) {
            System.out.println("Gads:loadRewardedVideoAd a new");
            requesting = true;
            rewardReady = false;
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("")
                    .build();

            rewardedVideoAd.loadAd(activity.getString(R.string.admob_vedio_id), adRequest);
        }
    }

    /**
     * destroyAd, resumeAd and pauseAd pass the activity so the SDK can follow its lifecycle.
     */
    public void destroyAd() {
        rewardedVideoAd.destroy(activity);
    }

    public void resumeAd() {
        rewardedVideoAd.resume(activity);
    }

    public void pauseAd() {
        rewardedVideoAd.pause(activity);
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        System.out.println("onRewardedVideoAdLoaded");
        requesting = false;
        rewardReady = true;
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                loadAd();
            }

        });
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // The handler is only ever given true; this class sends no false value.
        if(rewardCallback!=null){
            rewardCallback.handle(true);
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        System.out.println("onRewardedVideoAdFailedToLoad error code :" + errorCode);
        // rewardReady stays false and no retry is scheduled; the next loadAd call tries again.
        requesting = false;
    }
}
