/*
 * Placed in an action sequence, it completes on the frame it is reached without any side effect.
 */
package com.lanrario.game.fp.layers;

import p.sunmes.les.action.ActionTask;

/**
 * Task with an empty run; the layer argument is not kept.
 */
final class BoardSlideDoneTask extends ActionTask {
    
    BoardSlideDoneTask(final GameLayer gameLayer) {
    }
    
    @Override
    public final void run() {
    }
}
