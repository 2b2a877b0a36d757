/*
 * Action step that calls the layer's endRound when the sequence holding it reaches this point.
 */
package com.lanrario.game.fp.layers;

import p.sunmes.les.action.ActionTask;

final class EndRoundTask extends ActionTask {
	
	private GameLayer layer;
	
	EndRoundTask(GameLayer layer ) {
		this.layer=layer;
	}

	public void run() {
		layer.endRound();
	}

}
