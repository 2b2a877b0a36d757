/*
 * Action step that passes the layer's fruits to eliminateFruits and then adds a flat 200 to the
 * shared score.
 */
package com.lanrario.game.fp.layers;

import com.lanrario.g.fp.state.GameState;
import p.sunmes.les.action.ActionTask;

final class AddScoreTask extends ActionTask {
	
	private GameLayer layer;
	
	AddScoreTask(GameLayer layer) {
		this.layer=layer;
	}

	public void run() {
		layer.eliminateFruits(layer.fruits);
		GameState.score += 200;
	}
}
