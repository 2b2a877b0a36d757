package com.lanrario.game.fp.layers;

import p.sunmes.les.action.ActionTask;

/**
 * Task with an empty run; the layer argument is not kept.
 */
final class GameLayer$58 extends ActionTask {
    
    GameLayer$58(final GameLayer gameLayer) {
    }
    
    @Override
    public final void run() {
    }
}
