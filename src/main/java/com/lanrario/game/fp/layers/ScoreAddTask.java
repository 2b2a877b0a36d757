/*
 * Action step that adds a bonus value to the shared move count, not the score. It then pulses the
 * moves label to 1.1 scale and back over 0.4 seconds.
 */
package com.lanrario.game.fp.layers;

import com.lanrario.g.fp.state.GameState;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import p.sunmes.les.action.ActionTask;

final class ScoreAddTask extends ActionTask {
	
	private ScoreFlyHandler owner;
	private int value;
	
	ScoreAddTask(ScoreFlyHandler owner, int value) {
		this.owner = owner;
		this.value = value;
	}

	public void run() {
		GameState.moves += value;
		owner.layer.movesLabel.addAction(Actions.sequence(
				Actions.scaleTo(1.1f, 1.1f, 0.1f), Actions.scaleTo(1f, 1f, 0.3f)));
	}
}
