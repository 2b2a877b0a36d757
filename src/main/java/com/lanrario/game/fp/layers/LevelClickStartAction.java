/*
 * Final step of the card wobble: opens the start panel for the tapped level through the map's
 * startLevel.
 */
package com.lanrario.game.fp.layers;

import p.sunmes.les.action.ActionTask;

final class LevelClickStartAction extends ActionTask {
    private LevelClickListener listener;

    LevelClickStartAction(LevelClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.mapLayer.startLevel(listener.levelId);
    }
}
