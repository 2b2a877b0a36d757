package com.lanrario.game.fp.layers;

import com.badlogic.gdx.utils.Align;
import p.sunmes.les.action.ActionTask;

/**
 * Action step that counts one collected item, centres its target's origin and removes the target,
 * matched by identity, from the layer's combo actors.
 */
final class ComboRemoveTask extends ActionTask {

	private GameLayer layer;
	
	ComboRemoveTask(GameLayer layer) {
		this.layer = layer;
	}
	
	public void run() {
		layer.collectedCount++;
		target.setOrigin(Align.center);
		layer.comboActors.removeValue(target, true);
	}

}
