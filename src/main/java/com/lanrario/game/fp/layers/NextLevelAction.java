/*
 * Queued by updateLevelProgress after a won level that is not the last. It opens the start panel
 * for the following level and re-enables map scrolling.
 */
package com.lanrario.game.fp.layers;

import com.lanrario.g.fp.state.GameState;

import p.sunmes.les.action.ActionTask;
import p.sunmes.les.scene.SceneUtils;

final class NextLevelAction extends ActionTask {
    private MainMapLayer layer;

    NextLevelAction(MainMapLayer layer) {
        this.layer = layer;
    }

    @Override
    public void run() {

        layer.startLevel(
                GameState.currentLevel + 1);

        SceneUtils.enableTouch(layer.scrollPane);
    }
}
