/*
 * Action task for the end of an actor's own sequence: target is the actor the sequence runs on,
 * and addActor re-parents it into actorLayer.
 */
package com.lanrario.game.fp.layers;

import p.sunmes.les.action.ActionTask;

final class ShuffleMoveDoneAction extends ActionTask {
    private GameLayer layer;
    
    ShuffleMoveDoneAction(final GameLayer layer) {
        this.layer = layer;
    }
    
    @Override
    public final void run() {
        // Moves this action's own target actor into the layer's actorLayer.
        this.layer.actorLayer.addActor(target);
    }
}
