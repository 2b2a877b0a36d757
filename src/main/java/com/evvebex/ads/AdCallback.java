/*
 * Hooks the platform layer supplies for ads, analytics events, remote values and purchases;
 * AdManager routes every call through one installed instance or its built-in default.
 */
package com.evvebex.ads;

import p.sunmes.les.callback.Callback;
import p.sunmes.les.callback.EventHandler;

public interface AdCallback {
    void preload();
    void pause();
    void resume();
    void destroy();
    void recordEvent(String name);
    void recordEventValue(String name, int value);
    void fetchString(String name, EventHandler<String> result);
    void fetchFlag(EventHandler<Boolean> result);
    boolean isVideoReady();
    boolean canShowAd(Callback gate);
    boolean isEnabled();
    boolean isOnline();
    void onAdWatched(String ad);
    void onChargeDone(String productId, int type);
    void hideBanner();
    void showBanner();
    void showFullAd();
    String[] getProductIds();
}
