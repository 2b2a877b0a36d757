/*
 * Handles a devourer event for a board cell. It searches the cell's four neighbours for one whose
 * land element is a LockedElement. If one is found, a spinning creature image flies from that
 * neighbour to the triggering cell. On arrival a DevourerEatTask locks the triggering cell, and
 * then the image fades and removes itself. If no neighbour is locked, nothing happens.
 */
package com.lanrario.game.fp.layers;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.lanrario.g.fp.data.Direction;
import com.lanrario.g.fp.data.Directions;
import com.lanrario.g.fp.data.ElementLevel;
import com.lanrario.g.fp.data.element.BoardCell;
import com.lanrario.g.fp.data.element.ElementBase;
import com.lanrario.g.fp.data.element.ts.LockedElement;
import p.sunmes.les.manager.SoundManager;
import p.sunmes.les.callback.EventHandler;
import p.sunmes.les.scene.SceneUtils;

final class DevourerHandler  implements EventHandler {
	
	final GameLayer layer;
	
	 DevourerHandler(GameLayer layer) {
		 this.layer = layer;
	}

	public void handle(Object obj) {
		
		BoardCell currentCell = (BoardCell) obj;
		Direction[] directions = Directions.fourDirections;
		
		BoardCell cell = null;
		
		// look for a neighbouring cell whose land element is a LockedElement
		for (int i = 0; i < 4; i++) {
			cell = currentCell.getNeighbor(directions[i]);
			if (cell != null && !cell.isEmpty()) {
				ElementBase ele = cell.getElement(ElementLevel.Land);
				if (ele != null && ele instanceof LockedElement) {
					break;
				}
			}
			// Resetting cell here means the loop leaves it null when it ends without a break. The
			// break skips this line, so a match survives.
			cell = null;
		}
		if (cell != null) {
			
			// Returns the source element's actor to full scale over 0.1 seconds.
			layer.getActor(cell.getElement(ElementLevel.Land)).addAction(Actions.scaleTo(1, 1, 0.1f));
			SoundManager.getInstance().playSound("sound/sound.devourer.crush.mp3");
			
			final Image image = SceneUtils.createImage("element/guaiwi-2.png");
			layer.activeActors.add(image);
			layer.actorLayer.addActor(image);
			
			image.setOrigin(Align.center);
			image.setPosition(cell.getX() + layer.cellWidth / 2, cell.getY() + layer.cellHeight / 2, Align.center);
			
			// The image shrinks to 0.6, then spins while it rises 1.6 cells and covers half the
			// horizontal distance, then drops to the target cell's centre. The endless rotation
			// keeps the parallel from finishing, so removeActor is what ends the animation.
			image.addAction(Actions.sequence(Actions.scaleTo(0.6f, 0.6f, 0.2f), 
					Actions.parallel(Actions.repeat(-1, Actions.rotateBy(360, 0.1f)),
					Actions.sequence(
							Actions.moveBy((currentCell.getX() - cell.getX()) / 2f, layer.cellHeight * 1.6f, 0.4f, Interpolation.circleOut),
							Actions.moveToAligned(currentCell.getX() + layer.cellWidth / 2, currentCell.getY() + layer.cellHeight / 2, Align.center, 0.4f, Interpolation.circleIn),
							new DevourerEatTask(this,currentCell), Actions.fadeOut(0.1f), Actions.removeActor()))));
		}

	}
}
