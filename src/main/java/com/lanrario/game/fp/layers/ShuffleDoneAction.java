/*
 * Action task that builds the update action only when it runs, so each run hands a new one to the
 * layer's round queue.
 */
package com.lanrario.game.fp.layers;

import p.sunmes.les.action.ActionTask;

final class ShuffleDoneAction extends ActionTask {
    private GameLayer layer;
    
    ShuffleDoneAction(final GameLayer layer) {
        this.layer = layer;
    }
    
    @Override
    public final void run() {
        // Queues a freshly built update action under the UpdateFruitAndWater round.
        this.layer.addRoundAction(this.layer.createUpdateAction(), GameLayer.Round.UpdateFruitAndWater);
    }
}
