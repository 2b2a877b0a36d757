/*
 * Plays a short squash when a moved fruit lands. The root group of the fruit's view scales to 1.1
 * by 0.9 around its bottom edge, then back to 1 by 1, over 0.15 seconds in all.
 */
package com.lanrario.game.fp.layers;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.lanrario.g.fp.data.element.ts.ElementFruit;
import com.lanrario.fruitparty.achieve.FruitView;
import p.sunmes.les.action.ActionTask;

final class FruitArrivedTask extends ActionTask {
	
	private FruitMoveCallback owner;
	private ElementFruit fruit;
	
	FruitArrivedTask(FruitMoveCallback owner, ElementFruit fruit) {
		this.owner = owner;
		this.fruit = fruit;
	}

	public void run() {
		final Group group = ((FruitView) owner.layer
				.findOrCreateActor(fruit)).getRoot();

		// Scaling a group only shows while transform is on. The closing step turns it off again
		// once the squash is done.
		group.setTransform(true);
		group.setOrigin(Align.bottom);
		//扭转效果

		group.addAction(Actions.sequence(Actions.scaleTo(1.1f, 0.9f, 0.1f),
				Actions.scaleTo(1, 1, 0.05f), new ActionTask() {

			@Override
			public void run() {
				group.setTransform(false);
			}
		}));
	}
}
