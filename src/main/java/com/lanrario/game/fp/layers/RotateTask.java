/*
 * Action step that starts its target spinning forever, one full turn every 0.2 seconds. The layer
 * argument is unused.
 */
package com.lanrario.game.fp.layers;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import p.sunmes.les.action.ActionTask;

final class RotateTask extends ActionTask {
	
	RotateTask(GameLayer layer) {
	}

	public void run() {
		target.addAction(Actions.repeat(-1, Actions.rotateBy(360, 0.2f)));
	}
}
