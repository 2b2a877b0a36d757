/*
 * Input listener that calls the layer's initRounds on every touch down. It returns false, so it
 * gets no drag or up events for that touch.
 */
package com.lanrario.game.fp.layers;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

final class TouchDownListener extends InputListener {
	
	private TouchListenerTask owner;
	
	TouchDownListener(TouchListenerTask owner) {
		this.owner = owner;
	}
	
	@Override
	public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
		owner.layer.initRounds();
		return false;
	}

}
