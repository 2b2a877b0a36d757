/*
 * Last step of the devourer animation. It removes whatever land element sits in the target cell
 * and puts a LockedElement there, then creates the new element's actor and plays the eat sound.
 */
package com.lanrario.game.fp.layers;

import com.lanrario.g.fp.data.ElementLevel;
import com.lanrario.g.fp.data.element.BoardCell;
import com.lanrario.g.fp.data.element.ElementBase;
import com.lanrario.g.fp.data.element.ts.ElementFruit;
import com.lanrario.g.fp.data.element.ts.LockedElement;
import p.sunmes.les.action.ActionTask;
import p.sunmes.les.manager.SoundManager;

final class DevourerEatTask extends ActionTask {

	private DevourerHandler owner;
	private BoardCell cell;
	
	DevourerEatTask(DevourerHandler owner, BoardCell cell) {
		this.owner = owner;
		this.cell = cell;
	}

	public void run() {

		ElementBase ele = cell.getElement(ElementLevel.Land);
		// A land element that is not a fruit only logs a warning. It is still removed below.
		if (ele != null && !(ele instanceof ElementFruit)) {
			System.out.println("Not Fruit! CreateMonsterCall something wrrong.");
		}
		if (ele != null) {
			owner.layer.removeElement(ele);
		}
		
		// This runs even when the cell held no land element, so the cell always ends up locked.
		LockedElement locked = new LockedElement();
		cell.setElement(locked);
		owner.layer.createElementActor(cell, ElementLevel.Land, owner.layer.actorLayer);
		SoundManager.getInstance().playSound("sound/sound.devourer.eat.mp3");
	}
}
