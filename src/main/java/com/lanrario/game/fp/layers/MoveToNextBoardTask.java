/*
 * Lets the board change run as one step of an action sequence, after every step queued before it
 * has finished.
 */
package com.lanrario.game.fp.layers;

import p.sunmes.les.action.ActionTask;

/**
 * Task that passes the captured layer to the static GameLayer.moveToNextBoard.
 */
final class MoveToNextBoardTask extends ActionTask {
    private GameLayer layer;

    MoveToNextBoardTask(GameLayer layer) {
        this.layer = layer;
    }
    
    @Override
    public final void run() {
        GameLayer.moveToNextBoard(layer);
    }
}
