/*
 * Event handler that detaches one image from its parent when the event fires. The layer argument
 * is not stored.
 */
package com.lanrario.game.fp.layers;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import p.sunmes.les.callback.EventHandler;

final class RemoveImageHandler implements EventHandler {
	
	private Image image;
	
	RemoveImageHandler(final GameLayer layer, Image image) {
		this.image = image;
	}

	@Override
	public void handle(Object evt) {
		image.remove();
	}

}
