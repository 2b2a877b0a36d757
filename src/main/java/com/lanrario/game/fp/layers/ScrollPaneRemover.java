/*
 * Last step of a spawned fruit's slide. It discards the clipping scroll pane and moves the actor
 * out of the pane's inner group onto the actor layer.
 */
package com.lanrario.game.fp.layers;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.lanrario.g.fp.data.element.BoardCell;
import p.sunmes.les.action.ActionTask;

final class ScrollPaneRemover extends ActionTask {
	
	private ColumnSpawnCallback owner;
	private ScrollPane foreScroll;
	private Actor actor;
	private BoardCell headCell;
	
	 ScrollPaneRemover(ColumnSpawnCallback owner, ScrollPane foreScroll, Actor actor, BoardCell headCell) {
		 this.owner = owner;
		 this.foreScroll = foreScroll;
		 this.actor = actor;
		 this.headCell = headCell;
	}

	@Override
	public void run() {

		foreScroll.remove();

		// addActor takes the actor out of the inner group. Its position then switches from
		// pane-local (0,0) to the cell's board coordinates.
		owner.layer.actorLayer.addActor(actor); 
		actor.setPosition(headCell.getX(), headCell.getY());
	}
}
