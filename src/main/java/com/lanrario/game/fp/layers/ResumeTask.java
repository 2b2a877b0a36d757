/*
 * Action step queued by StartRoundTask. It reaches the layer through that owner and calls
 * onResume.
 */
package com.lanrario.game.fp.layers;

import p.sunmes.les.action.ActionTask;

final class ResumeTask extends ActionTask {
	
	private StartRoundTask owner;
	
	ResumeTask(StartRoundTask owner) {
		this.owner = owner;
	}

	public void run() {
		owner.layer.onResume();
	}
}
