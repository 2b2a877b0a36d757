/*
 * Wraps one AdMob interstitial for the game activity. The constructor sets it up and starts
 * loading, showAd displays it when ready, and the SDK listener loads the next ad after each close.
 * Two flags are shared with the listener: adRequested blocks overlapping loads until a load
 * succeeds or fails, and adLoaded reports readiness to callers.
 */
package com.bellelio.graden.mania.fruits.party;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import fruits.link.garden.mania.R;

import p.sunmes.les.callback.Callback;

/**
 * Controller for the interstitial ad of admob
 */

public final class InterstitialAdController {

    private InterstitialAd interstitial;

    private boolean adLoaded = false;

    private Callback listener;

    private boolean adRequested = false;

    private String tag = "AdsController";

    private GameActivity activity;

    public InterstitialAdController(GameActivity activity) {
        this.activity = activity;
        interstitial = new InterstitialAd(activity);
        interstitial.setAdUnitId(activity.getString(R.string.admob_id));
        interstitial.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                // The next ad starts loading before the game is notified, so a fetch is already
                // running while play resumes.
                requestAd();
                if (listener != null) {
                    listener.call();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // Clearing adRequested lets the next requestAd call try again; no retry is made
                // here.
                adRequested = false;
                adLoaded = false;
                System.out.println("onAdFailedToLoad");
            }

            @Override
            public void onAdOpened() {
                // An opened ad cannot be shown again, so it no longer counts as loaded.
                adLoaded = false;
            }

            @Override
            public void onAdLoaded() {
                adLoaded = true;
                adRequested = false;
                System.out.println("onAdLoaded");
            }

        });
        requestAd();
    }


    /**
     * The listener is only invoked from onAdClosed, so when no ad is loaded it is not called and a
     * load is started instead.
     */
    public void showAd(Callback listener) {
        Log.e(tag, "Loading AdMob");
        this.listener = listener;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (interstitial.isLoaded()) {
                    interstitial.show();
                    adRequested = false;
                } else {
                    requestAd();
                }
            }
        });

    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    public void requestAd() {
        // Skips when an ad is already loaded or a load is in flight, so repeated calls from showAd
        // and onAdClosed issue at most one request.
        if (!interstitial.isLoaded() && !adRequested) {
            System.out.println("requestNewInterstitial");
            adRequested = true;
            adLoaded = false;
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("")
                    .build();

            interstitial.loadAd(adRequest);
        }
    }
}
