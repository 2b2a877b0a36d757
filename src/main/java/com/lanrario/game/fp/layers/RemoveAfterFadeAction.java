/*
 * Ends the menu's fade-in: it removes the map layer, then re-enables touch on target, which is the
 * menu running this action.
 */
package com.lanrario.game.fp.layers;

import p.sunmes.les.action.ActionTask;
import p.sunmes.les.scene.SceneUtils;

final class RemoveAfterFadeAction extends ActionTask {
    private MainMapLayer layer;

    RemoveAfterFadeAction(MainMapLayer layer) {
        this.layer = layer;
    }

    @Override
    public void run() {
        layer.remove();
        SceneUtils.enableTouch(target);
    }
}
