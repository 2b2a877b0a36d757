/*
 * GameActivity.fetchFlag posts this task to the UI thread. It reads and writes the controller's
 * fields directly, so it lives in the controller's package.
 */
package com.bellelio.graden.mania.fruits.party;

import android.util.Log;

/**
 * Shows the video if one is loaded. Otherwise it starts a load, so a later attempt can find one
 * ready.
 */
final class ShowRewardedVideoTask implements Runnable {
    private RewardedVideoAdController controller;

    ShowRewardedVideoTask(RewardedVideoAdController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        if (controller.rewardedVideoAd.isLoaded()) {
            controller.rewardedVideoAd.show();
            // Clearing requesting here lets the reload after close go through.
            controller.requesting = false;
        } else {
            controller.loadAd();
            Log.d("RewardedVideoAd", "No rewarded videoAd now.");
        }
    }
}
