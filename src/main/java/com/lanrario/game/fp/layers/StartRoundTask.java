/*
 * Action step that starts a round. It registers the layer's input events, updates visibility,
 * resets and runs the round actions, then queues a ResumeTask under the UpdateRound round.
 */
package com.lanrario.game.fp.layers;

import com.lanrario.g.fp.state.SceneUtils;
import p.sunmes.les.action.ActionTask;

final class StartRoundTask extends ActionTask {
	
	final GameLayer layer;


	StartRoundTask(GameLayer layer) {
		this.layer = layer;
		
	}
	
	public void run() {
		SceneUtils.inputListeners.add(layer.inputEvents);
		layer.updateVisibility();
		layer.resetRound(0);
		layer.runRoundActions(false);
		layer.addRoundAction(new ResumeTask(this), GameLayer.Round.UpdateRound);
	}

}
