package com.lanrario.g.fp.layers;

import com.lanrario.g.fp.state.StateHistory;
import p.sunmes.les.action.ActionTask;

final class StartRoundTask extends ActionTask {
	
	final GameLayer layer;


	StartRoundTask(GameLayer layer) {
		this.layer = layer;
		
	}
	
	public void execute() {
		StateHistory.records.add(layer.inputEvents);
		layer.updateVisibility();
		layer.resetRound(0);
		layer.runRoundActions(false);
		// The resume task is queued under UpdateRound, after this round's actions have been run.
		layer.addRoundAction(new ResumeTask(this), GameLayer.Round.UpdateRound);
	}

}
