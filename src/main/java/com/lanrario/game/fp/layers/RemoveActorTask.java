/*
 * Action step that removes its target actor, matched by identity, from both the layer's combo list
 * and its active actor list.
 */
package com.lanrario.game.fp.layers;

import p.sunmes.les.action.ActionTask;

final class RemoveActorTask extends ActionTask {
	
	private GameLayer layer;

	 RemoveActorTask(GameLayer layer) {
		this.layer=layer;
	}

	public void run() {
		layer.comboActors.removeValue(target, true);
		layer.activeActors.removeValue(target, true);
	}

}
