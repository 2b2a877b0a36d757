/*
 * Action task for a single-cell clear on the item click listener's target cell: it plays a sound,
 * adds a short shrinking and fading image over the cell in boardOverlay, then clears only that
 * cell through GameLayer.
 */
package com.lanrario.game.fp.layers;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import p.sunmes.les.action.ActionTask;
import p.sunmes.les.manager.SoundManager;
import p.sunmes.les.scene.SceneUtils;

final class ShovelClearTask extends ActionTask {
    private GameLayer.ItemClickListener owner;
    
    ShovelClearTask(final GameLayer.ItemClickListener owner) {
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        SoundManager.getInstance().playSound("sound/sound.tip.gone.mp3");
        final Image image = SceneUtils.createImage("element/texiao-shuiguo.png");
        // The image is centred on the cell below; for example, a cell at (0, 0) of 60 by 60 puts
        // it at (30, 30).
        this.owner.layer.boardOverlay.addActor(image);
        // Align value 1 is center, so the image sits on the cell's midpoint.
        image.setPosition(this.owner.targetCell.getX() + this.owner.layer.cellWidth / 2, this.owner.targetCell.getY() + this.owner.layer.cellHeight / 2, 1);
        // Scale around the center so the shrink stays centered on the cell.
        image.setOrigin(1);
        // Set before the action starts, so scaleTo interpolates from this 1.5 down to 1.
        image.setScale(1.5f);
        // Shrinks from 1.5x to 1x while fading out over 0.2 s, then removes itself.
        image.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(1.0f, 1.0f, 0.2f), Actions.fadeOut(0.2f, Interpolation.sineIn)), Actions.removeActor()));
        // Unlike the bomb and line tasks, no neighbour or fruit bomb is triggered here.
        this.owner.layer.clearCell(this.owner.targetCell);
    }
}
