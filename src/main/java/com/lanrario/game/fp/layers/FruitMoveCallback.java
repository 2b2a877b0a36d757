/*
 * Queues a fruit's move along a path of cells. Each cell adds one moveTo of animSpeed seconds to a
 * SequenceAction on the fruit's actor, followed by the landing squash and a reattach to the actor
 * layer. Reusing an existing lone SequenceAction lets a later path play after moves that are still
 * running, instead of alongside them.
 */
package com.lanrario.game.fp.layers;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Array;
import com.lanrario.g.fp.data.element.BoardCell;
import com.lanrario.g.fp.data.element.ts.ElementFruit;
import p.sunmes.les.callback.EventMapper;

final class FruitMoveCallback implements EventMapper {

	final GameLayer layer;

	FruitMoveCallback(final GameLayer layer) {
		this.layer = layer;
	}

	@Override
	public void apply(Object param1, Object param2) {

		ElementFruit fruit = (ElementFruit) param1;
		Array<BoardCell> cells = (Array<BoardCell>) param2;

		Actor actor = layer.getActor(fruit);

		SequenceAction seq;
		// If more than one action is present, a warning is logged and a new sequence starts
		// alongside the existing actions.
		if (actor.getActions().size == 1) {
			Action act = actor
					.getActions().get(0);
			if (act instanceof SequenceAction) {
				seq = (SequenceAction) act;
			} else {
				seq = new SequenceAction();
				actor.addAction(seq);
			}
		} else if (actor.getActions().size == 0) {
			seq = new SequenceAction();
			actor.addAction(seq);
		} else {
			System.out.println("FruitMoveCallBack ..Something wrrong.");
			seq = new SequenceAction();
			actor.addAction(seq);
		}


		// The identity check stops the same actor being listed twice when several paths are
		// queued.
		if (!layer.pendingActors.contains(actor, true)) {
			layer.pendingActors.add(actor);
		}

		// For example, three cells with animSpeed 0.1 give 0.3 seconds of movement before the
		// landing steps.
		for (int i = 0; i < cells.size; i++) {
			BoardCell c = cells.get(i);
			seq.addAction(Actions.moveTo(c.getX(), c.getY(), layer.animSpeed));
		}

		seq.addAction(new FruitArrivedTask(this, fruit));
		seq.addAction(new ActorReattachTask(this, actor));

	}

}
