package com.lanrario.game.fp.layers;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

final class GameLayer$ItemClickListener$4 extends Action {
    private Image image;
    
    GameLayer$ItemClickListener$4(final GameLayer.ItemClickListener itemClickListener, final Image image) {
        this.image = image;
    }
    
    @Override
    public final boolean act(final float n) {
        // Finishes only once the image has no actions left, holding a sequence until then.
        return !this.image.hasActions();
    }
}
