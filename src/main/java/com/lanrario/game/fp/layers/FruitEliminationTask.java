/*
 * Action step that takes one fruit out of play. It triggers the cell effect if the fruit is a bomb
 * and drops the oldest queued fruit image. Then it hands keys to handleSpecialFruit and eliminates
 * any other fruit.
 */
package com.lanrario.game.fp.layers;

import com.lanrario.g.fp.data.element.ts.ElementFruit;
import com.lanrario.g.fp.data.element.ts.ElementKey;
import p.sunmes.les.action.ActionTask;

final class FruitEliminationTask extends ActionTask {
	
	private GameLayer layer;
	private ElementFruit fruit;
	
	
	FruitEliminationTask(GameLayer layer, ElementFruit fruit) {
		this.layer = layer;
		this.fruit = fruit;
		
		}
		
		public void run() {
			// The bomb entry is removed first, so a second run for the same fruit does not
			// schedule the effect again.
			if (layer.bombFruits.contains(fruit, true)) {
				layer.bombFruits.removeValue(fruit, true);
				layer.scheduleCellEffect(fruit.getCell());
			}
			// Takes index 0, so images leave in queue order. An empty list is skipped.
			if (layer.fruitImages.size != 0)
				layer.fruitImages.removeIndex(0).remove();

			if (fruit instanceof ElementKey) {
				layer.handleSpecialFruit((ElementKey) fruit);
			} else {
				// Only unprocessed fruits have their cell added to matchedCells before
				// elimination.
				if (!fruit.isProcessed()) {
					layer.addToPath(fruit.getCell(), layer.matchedCells); 
				}
				layer.eliminateFruit(fruit); 
			}
		}

}
