/*
 * Creates the libGDX app on MainScreen, then registers itself with AdManager so that game code
 * reaches the two ad controllers through AdCallback. Preload and the rewarded show are posted to
 * the Android UI thread with runOnUiThread. fetchFlag gives the game's handler to the rewarded
 * controller before the show, so the reward result has somewhere to go. Activity pause, resume and
 * destroy are forwarded only to the rewarded controller.
 */
package com.bellelio.graden.mania.fruits.party;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.evvebex.ads.AdCallback;
import com.evvebex.ads.AdManager;
import com.lanrario.fruitparty.MainScreen;

import p.sunmes.les.callback.Callback;
import p.sunmes.les.callback.EventHandler;

/**
 * The Android start: runs MainScreen and serves the game's AdCallback with the AdMob interstitial and rewarded video.
 * Nothing is bought here, so ads stay enabled; there is no banner, no analytics and no remote config, so those calls
 * only log, echo the name or do nothing.
 */
public class GameActivity extends AndroidApplication implements AdCallback {

    private InterstitialAdController interstitial;
    private RewardedVideoAdController rewarded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        initialize(new MainScreen(), config);
        // From this point, game code going through AdManager calls back into this activity.
        AdManager.setAdCallback(this);
        interstitial = new InterstitialAdController(this);
        rewarded = new RewardedVideoAdController(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resume();
    }

    @Override
    protected void onDestroy() {
        // destroy runs before super.onDestroy, so the rewarded ad is torn down while the activity
        // still exists.
        destroy();
        super.onDestroy();
    }

    @Override
    public void preload() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                interstitial.requestAd();
                rewarded.loadAd();
            }
        });
    }

    @Override
    public void pause() {
        rewarded.pauseAd();
    }

    @Override
    public void resume() {
        rewarded.resumeAd();
    }

    @Override
    public void destroy() {
        rewarded.destroyAd();
    }

    @Override
    public void recordEvent(String name) {
        Log.d("AdCallback", name);
    }

    @Override
    public void recordEventValue(String name, int value) {
        Log.d("AdCallback", name + " " + value);
    }

    @Override
    public void fetchString(String name, EventHandler<String> result) {
        // Answers with the name itself, since there is no remote value to fetch.
        result.handle(name);
    }

    @Override
    public void fetchFlag(EventHandler<Boolean> result) {
        // The handler is stored first, so it is in place by the time the posted task shows the
        // video.
        rewarded.rewardCallback = result;
        runOnUiThread(new ShowRewardedVideoTask(rewarded));
    }

    @Override
    public boolean isVideoReady() {
        return rewarded.isRewardReady();
    }

    @Override
    public boolean canShowAd(Callback gate) {
        // Returns true only when a loaded interstitial was shown with gate handed to it. Otherwise
        // gate goes nowhere and the caller must continue on its own.
        if (interstitial.isAdLoaded()) {
            interstitial.showAd(gate);
            return true;
        }
        return false;
    }

    @Override
    public void showFullAd() {
        interstitial.showAd(null);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean isOnline() {
        NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Returns false both when there is no active network (null info) and when the network is
        // not connected.
        return info != null && info.isConnected();
    }

    @Override
    public void onAdWatched(String ad) {
    }

    @Override
    public void onChargeDone(String productId, int type) {
    }

    @Override
    public void hideBanner() {
    }

    @Override
    public void showBanner() {
    }

    @Override
    public String[] getProductIds() {
        // An empty array, because there are no products to list.
        return new String[0];
    }
}
