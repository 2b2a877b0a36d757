package com.lanrario.game.fp.layers;

import p.sunmes.les.action.ActionTask;

/**
 * Clears the layer's chain selection when reached in an action sequence.
 */
final class CheckGoalsTask extends ActionTask {
	
	private GameLayer layer;
	
	CheckGoalsTask(GameLayer layer) {
		this.layer = layer;
	}
	
	public void run() {
		layer.clearSelection();
	}

}
