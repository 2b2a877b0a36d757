/*
 * Turns a collected TiliElement into a flying bonus. Its actor is detached from the board and
 * placed on the animation layer at the same stage position. The actor then grows and spins while
 * it flies to the moves label, where a ScoreAddTask adds the bonus value to the move count before
 * the actor is removed.
 */
package com.lanrario.game.fp.layers;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.lanrario.g.fp.data.element.ts.TiliElement;
import p.sunmes.les.callback.EventHandler;

final class ScoreFlyHandler implements EventHandler {
	
	final GameLayer layer;

	ScoreFlyHandler(GameLayer layer) {
		this.layer=layer;
	}

	@Override
	public void handle(Object param1) {
		
		TiliElement bonus = (TiliElement) param1;
		Actor actor = layer.findOrCreateActor(bonus);

		bonus.detach();
		layer.actorMap.remove(bonus);

		// The stage position is read before the wrapper is removed, while the parent chain still
		// reaches the stage.
		Vector2 position = new Vector2(actor.getX(), actor.getY());
		actor.getParent().localToStageCoordinates(position);
		// The emptied cell wrapper goes too, so it does not take the touches of the next fruit there.
		actor.getParent().remove();

		layer.animLayer.addActor(actor);
		actor.setOrigin(Align.center);
		// The stage coordinates are set directly as the actor's position on animLayer.
		actor.setPosition(position.x, position.y);

		// Copied into a final local, so the task gets the value the bonus had when it was
		// collected.
		final int add = bonus.getValue();
		
		actor.addAction(Actions.sequence(
						Actions.scaleTo(1.3f, 1.3f, 0.5f),
								Actions.parallel(
										Actions.repeat(-1, Actions.rotateBy(100, 0.2f)),
										Actions.sequence(
												Actions.moveTo(layer.getWidth() / 2 - layer.cellWidth
														/ 2, layer.movesLabel
														.getY()
														- layer.cellHeight / 2, 0.2f),
												new ScoreAddTask(this, add),
												Actions.removeActor()))));
	}
}
