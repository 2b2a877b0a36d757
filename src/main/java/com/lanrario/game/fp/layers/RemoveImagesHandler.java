/*
 * Event handler that detaches up to four images from their parents when it fires, ignoring the
 * event argument. The layer argument is not stored.
 */
package com.lanrario.game.fp.layers;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import p.sunmes.les.callback.EventHandler;

final class RemoveImagesHandler implements EventHandler {
	
	private Image firstImage;
	private Image secondImage;
	private Image thirdImage;
	private Image fourthImage;
	
	RemoveImagesHandler(final GameLayer layer, Image firstImage, Image secondImage, Image thirdImage, Image fourthImage) {
		this.firstImage=firstImage;
		this.secondImage=secondImage;
		this.thirdImage=thirdImage;
		this.fourthImage=fourthImage;
	}

	@Override
	public void handle(Object param1) {
		
		// Each image is checked separately, so any subset of the four may be null and the rest are
		// still removed.
		if(this.firstImage!=null)
		{
			this.firstImage.remove();
		}
		
		if(this.secondImage!=null)
		{
			this.secondImage.remove();
		}
		
		if(this.thirdImage!=null)
		{
			this.thirdImage.remove();
		}
		
		if(this.fourthImage!=null)
		{
			this.fourthImage.remove();
		}
		
	}

}
