/*
 * Action that never finishes and copies the value of the TiliElement stored as its target's user
 * object into a NumberLabel.
 */
package com.lanrario.game.fp.layers;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.lanrario.g.fp.data.element.ts.TiliElement;
import p.sunmes.les.actor.NumberLabel;

final class LabelUpdateAction extends Action {
	
	private NumberLabel label;
	
	private int lastValue;
	
	LabelUpdateAction(final GameLayer layer, NumberLabel label) {
		this.label = label;
	}
	
	@Override
	public boolean act(float delta) {
		TiliElement num = (TiliElement) target.getUserObject();
		// Text is rebuilt only when the value changes. lastValue starts at 0, so an initial value
		// of 0 is never written.
		if (lastValue != num.getValue()) {
			lastValue = num.getValue();
			label.setText(String.valueOf(lastValue));
		}
		return false;
	}

}
