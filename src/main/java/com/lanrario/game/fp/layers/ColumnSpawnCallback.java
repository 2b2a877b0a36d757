/*
 * Animates a fruit that enters the board from above. It builds the fruit's actor for its cell,
 * wraps it in a cell-sized scroll pane so that only the part inside the cell shows, and slides it
 * down into place. When the slide ends, a ScrollPaneRemover step discards the wrapper and puts the
 * actor on the actor layer at the cell's position.
 */
package com.lanrario.game.fp.layers;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.lanrario.g.fp.data.ElementLevel;
import com.lanrario.g.fp.data.element.BoardCell;
import com.lanrario.g.fp.data.element.ts.ElementFruit;
import p.sunmes.les.callback.EventMapper;

final class ColumnSpawnCallback implements EventMapper {

	final GameLayer layer;

	 ColumnSpawnCallback(GameLayer layer) {
		this.layer=layer;
	}

	@Override
	public void apply(Object param1, Object param2) {

		ElementFruit f = (ElementFruit) param1;
		Integer offset = (Integer) param2;

		BoardCell cell = f.getCell();

		Actor actor = layer.createElementActor(cell, ElementLevel.Land, layer.actorLayer);
		if (actor != null) {

			// the scroll pane clips the actor while it slides down into its cell
			Group foreGroup = new Group();
			foreGroup.setTransform(false);
			foreGroup.setSize(layer.cellWidth, layer.cellHeight);

			ScrollPane foreScroll = new ScrollPane(foreGroup);

			layer.actorLayer.addActor(foreScroll);
			foreScroll.setPosition(cell.getX(), cell.getY());
			foreScroll.setSize(layer.cellWidth, layer.cellHeight);

			foreGroup.addActor(actor);
			// The actor starts offset cells above the clipped area and slides down over offset ×
			// animSpeed seconds, so each cell takes the same time. For example, offset 2 with
			// cellHeight 80 starts at y 160.
			actor.setPosition(0, layer.cellHeight * offset);

			// Tracked in pendingActors, the same list that FruitMoveCallback fills for moved
			// fruits.
			layer.pendingActors.add(actor);


			SequenceAction actions = new SequenceAction();
			actor.addAction(actions);
			actions.addAction(Actions.moveTo(0, 0, layer.animSpeed * offset));

			BoardCell headCell = f.getCell();

			// The move uses pane-local coordinates, so it ends at (0,0). The remover then converts
			// this to the cell's board position.
			actions.addAction(new ScrollPaneRemover(this,foreScroll,actor,headCell));
		}

	}
}
