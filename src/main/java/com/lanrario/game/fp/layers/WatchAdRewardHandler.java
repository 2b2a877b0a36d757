/*
 * Tap handler for the video button. It logs the click and passes AdManager.checkFlag an
 * AdWatchedCallback, which receives the outcome and reads mapLayer and group back from this
 * handler.
 */
package com.lanrario.game.fp.layers;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.evvebex.ads.AdManager;

import p.sunmes.les.callback.Callback;

final class WatchAdRewardHandler implements Callback {
    final MainMapLayer mapLayer;
    final Group group;

    WatchAdRewardHandler(MainMapLayer mapLayer, Group group) {
        this.mapLayer = mapLayer;
        this.group = group;

    }

    @Override
    public void call() {
        AdManager.trackClickVideo("MainMapLayer");

        AdManager.checkFlag("MainMapLayer",
                new AdWatchedCallback(this));

    }
}
