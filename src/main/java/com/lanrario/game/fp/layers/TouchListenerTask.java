/*
 * Action step that adds a TouchDownListener to the given actor. Each run adds another listener, so
 * two runs make one touch call initRounds twice.
 */
package com.lanrario.game.fp.layers;

import com.badlogic.gdx.scenes.scene2d.Actor;
import p.sunmes.les.action.ActionTask;

final class TouchListenerTask extends ActionTask {
	
	final GameLayer layer;
	
	private Actor actor;


	TouchListenerTask(GameLayer layer, Actor actor) {

		this.layer = layer;
		this.actor = actor;
		
	}
	
	@Override
	public void run() {
		
		actor.addListener(new TouchDownListener(this));
		
	}

}
