/*
 * Action step that resets the layer's round with argument 0 and then runs the round actions with
 * false, in that order.
 */
package com.lanrario.game.fp.layers;

import p.sunmes.les.action.ActionTask;

final class ResetRoundTask extends ActionTask {
	
	private GameLayer layer;
	
	 ResetRoundTask(GameLayer layer) {
		this.layer = layer;
	}

	public void run() {
		layer.resetRound(0);
		layer.runRoundActions(false);
	}
}
