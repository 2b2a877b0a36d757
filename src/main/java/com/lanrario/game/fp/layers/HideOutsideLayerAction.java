/*
 * Action added to an actor to switch its visibility every frame, depending on whether its box
 * overlaps the layer's bounds.
 */
package com.lanrario.game.fp.layers;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;

/**
 * Runs every frame and hides the target while its stage-space box lies outside the layer.
 */
final class HideOutsideLayerAction extends Action {
    private GameLayer layer;
    /**
     * Reused every frame instead of allocating a new vector.
     */
    private Vector2 position;
    
    HideOutsideLayerAction(final GameLayer layer) {
        this.position = new Vector2();
        this.layer = layer;
    }
    
    @Override
    public final boolean act(final float delta) {
        this.position.set(this.target.getX(), this.target.getY());
        // Needs the target to have a parent; the box is then measured in stage coordinates.
        this.target.getParent().localToStageCoordinates(this.position);
        // Example: with the layer at x 0, a 50-wide target at stage x -60 ends at -10 and is
        // hidden, while one at -40 stays visible.
        if (this.position.x > this.layer.getWidth() || this.position.x + this.target.getWidth() < this.layer.getX() || this.position.y > this.layer.getHeight() || this.position.y + this.target.getHeight() < this.layer.getY()) {
            this.target.setVisible(false);
        }
        else {
            this.target.setVisible(true);
        }
        // Never completes, so the check repeats on each frame.
        return false;
    }
}
