/*
 * Action step that asks the layer to play the effect for the fruit given at construction when its
 * sequence reaches this point.
 */
package com.lanrario.game.fp.layers;

import com.lanrario.g.fp.data.element.ts.ElementFruit;
import p.sunmes.les.action.ActionTask;

final class PlayFruitEffectTask extends ActionTask {
	
	private GameLayer layer;
	private ElementFruit fruit;
	
	PlayFruitEffectTask(GameLayer layer, ElementFruit fruit) {
		this.layer = layer;
		this.fruit = fruit;
	}
	
	public void run() {
		layer.playFruitEffect(fruit);
	}
}
