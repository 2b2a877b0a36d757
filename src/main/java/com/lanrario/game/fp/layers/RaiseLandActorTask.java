/*
 * Action task that re-parents the actor of the target cell's Land element into boardOverlay,
 * reading the listener's layer and targetCell when it runs.
 */
package com.lanrario.game.fp.layers;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.lanrario.g.fp.data.ElementLevel;
import p.sunmes.les.action.ActionTask;

final class RaiseLandActorTask extends ActionTask {
    private GameLayer.ItemClickListener owner;
    
    RaiseLandActorTask(final GameLayer.ItemClickListener owner) {
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        // Puts the actor for the target cell's Land element into boardOverlay; a null result is
        // skipped.
        final Group group = (Group)this.owner.layer.findOrCreateActor(this.owner.targetCell.getElement(ElementLevel.Land));
        if (group != null) {
            // addActor takes the group out of its previous parent, so it moves into boardOverlay
            // rather than being copied.
            this.owner.layer.boardOverlay.addActor(group);
        }
    }
}
