/*
 * Action step that plays a fruit's effect and then removes the given group, matched by identity,
 * from the layer's group list. The effect is played first.
 */
package com.lanrario.game.fp.layers;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.lanrario.g.fp.data.element.ts.ElementFruit;
import p.sunmes.les.action.ActionTask;

final class RemoveFruitGroupTask extends ActionTask {
	
	private ElementFruit fruit;
	private GameLayer layer;
	private Group group;
	
	 RemoveFruitGroupTask(GameLayer layer, ElementFruit fruit, Group group) {
		 this.layer = layer;
		 this.fruit = fruit;
		 this.group = group;
	}

	public void run() {
		layer.playFruitEffect(fruit);
		layer.groupList.removeValue(group, true);
	}
}
