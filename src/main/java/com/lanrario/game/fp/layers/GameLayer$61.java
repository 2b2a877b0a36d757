package com.lanrario.game.fp.layers;

import p.sunmes.les.action.ActionTask;

final class GameLayer$61 extends ActionTask {
    private GameLayer layer;
    
    GameLayer$61(final GameLayer layer) {
        this.layer = layer;
    }
    
    @Override
    public final void run() {
        // Queues a freshly built update action under the UpdateFruitAndWater round.
        this.layer.addRoundAction(this.layer.createUpdateAction(), GameLayer.Round.UpdateFruitAndWater);
    }
}
