/*
 * Action step that asks the layer to collect fallen elements when its sequence reaches it.
 */
package com.lanrario.game.fp.layers;

import p.sunmes.les.action.ActionTask;

final class CollectFallenTask extends ActionTask {

	private GameLayer layer;

	CollectFallenTask(GameLayer layer) {
		this.layer = layer;
	}

	public void run() {
		layer.collectFallenElements();
	}
}
