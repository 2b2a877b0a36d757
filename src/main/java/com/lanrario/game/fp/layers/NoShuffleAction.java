/*
 * Action task that calls show() on its layer's boosterPanel when a sequence reaches it, once per
 * run of that sequence.
 */
package com.lanrario.game.fp.layers;

import p.sunmes.les.action.ActionTask;

final class NoShuffleAction extends ActionTask {
    private GameLayer layer;
    
    NoShuffleAction(final GameLayer gameLayer) {
        this.layer = gameLayer;
    }
    
    @Override
    public final void run() {
        // Shows the layer's own fail panel, which holds the coin panel and the continue callback.
        layer.boosterPanel.show();
    }
}
