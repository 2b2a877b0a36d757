/*
 * Per-frame action that forwards to the layer's updateAnimation and finishes once that call
 * returns true.
 */
package com.lanrario.game.fp.layers;

import com.badlogic.gdx.scenes.scene2d.Action;

final class AnimationAction extends Action {
	
	private GameLayer layer; 
	
	 AnimationAction(GameLayer layer) {
		 this.layer = layer;
	 }

	 @Override
	 public boolean act(float delta) {
		 return layer.updateAnimation();
	 }

}
