package com.lanrario.g.fp.layers;

import p.sunmes.les.action.ActionTask;

/**
 * Runs the layer's goal check when reached in an action sequence.
 */
final class CheckGoalsTask extends ActionTask {
	
	private GameLayer layer;
	
	CheckGoalsTask(GameLayer layer) {
		this.layer = layer;
	}
	
	public void execute() {
		layer.checkGoals();
	}

}
