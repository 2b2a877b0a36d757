/*
 * Last step of the avatar's advance. If the level just played was won, it clears the flag and
 * opens the start panel for the new current level. Map scrolling is re-enabled in either case.
 */
package com.lanrario.game.fp.layers;

import com.lanrario.g.fp.state.GameData;
import com.lanrario.g.fp.state.GameState;

import p.sunmes.les.action.ActionTask;
import p.sunmes.les.scene.SceneUtils;

final class AutoNextAction extends ActionTask {
    private MainMapLayer layer;

    AutoNextAction(MainMapLayer layer) {
        this.layer = layer;
    }

    @Override
    public void run() {
        int currId = GameData.getInstance()
                .getCurrentLevelId();
        if (GameState.isLevelWon) {
            GameState.isLevelWon = false;
            layer.startLevel(currId);
        }

        SceneUtils.enableTouch(layer.scrollPane);
    }
}
