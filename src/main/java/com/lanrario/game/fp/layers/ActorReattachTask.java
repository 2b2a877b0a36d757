/*
 * Action step that puts an actor back into the layer's actor layer once the move sequence holding
 * it reaches this point.
 */
package com.lanrario.game.fp.layers;

import com.badlogic.gdx.scenes.scene2d.Actor;
import p.sunmes.les.action.ActionTask;

final class ActorReattachTask extends ActionTask {
	
	private FruitMoveCallback owner;
	private Actor actor;
	
	ActorReattachTask(FruitMoveCallback owner, Actor actor) {
		this.owner = owner;
		this.actor = actor;
	}
	
	public void run() {
		// Skipped when the actor already sits in the actor layer, so a repeat run does not re-add
		// it.
		if (actor.getParent() != owner.layer.actorLayer) {
			owner.layer.actorLayer.addActor(actor);
		}
	}

}
