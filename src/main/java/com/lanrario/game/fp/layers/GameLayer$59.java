package com.lanrario.game.fp.layers;

import com.lanrario.g.fp.achieve.BoosterPanel;
import p.sunmes.les.action.ActionTask;

final class GameLayer$59 extends ActionTask {
    private GameLayer layer;
    
    GameLayer$59(final GameLayer gameLayer) {
        this.layer = gameLayer;
    }
    
    @Override
    public final void run() {
        // Shows the layer's own fail panel, which holds the coin panel and the continue callback.
        final BoosterPanel popup = layer.boosterPanel;
        popup.show();
    }
}
