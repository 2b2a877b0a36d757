// Stand-in for the AdMob SDK class of the same name: only the members the game's ad controllers use.
package com.google.android.gms.ads;

/**
 * Receives the events of an ad. Every method does nothing unless overridden.
 */
public class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
