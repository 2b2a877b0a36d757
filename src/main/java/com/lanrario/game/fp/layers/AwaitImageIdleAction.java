/*
 * Waiting step for action sequences, checked every frame; it must run on an actor other than the
 * image, since on the image itself it would count as one of the image's actions and never finish.
 */
package com.lanrario.game.fp.layers;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

final class AwaitImageIdleAction extends Action {
    private Image image;
    
    AwaitImageIdleAction(final GameLayer.ItemClickListener itemClickListener, final Image image) {
        this.image = image;
    }
    
    @Override
    public final boolean act(final float delta) {
        // Finishes only once the image has no actions left, holding a sequence until then.
        return !this.image.hasActions();
    }
}
