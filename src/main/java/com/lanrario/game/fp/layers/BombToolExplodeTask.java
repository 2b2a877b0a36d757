/*
 * Action task for a bomb effect on the item click listener's target cell: it plays a sound, clears
 * the cell and each of its Direction neighbours through GameLayer, then stacks two frame
 * animations and a flash image on boardOverlay. It reads the listener's layer and targetCell when
 * it runs, not when it is built, so the target must be chosen before a sequence reaches this task.
 * The effect actors remove themselves, so nothing else has to clean them up.
 */
package com.lanrario.game.fp.layers;

import app.core.util.ConfigParser;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.lanrario.g.fp.data.Direction;
import p.sunmes.les.actor.anim.FrameAnimatedActor;
import p.sunmes.les.action.ActionTask;
import p.sunmes.les.manager.SoundManager;
import p.sunmes.les.scene.SceneUtils;

final class BombToolExplodeTask extends ActionTask {
    private GameLayer.ItemClickListener owner;
    
    BombToolExplodeTask(final GameLayer.ItemClickListener owner) {
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        SoundManager.getInstance().playSound("sound/candybomb2.mp3");
        // Clears the target cell, then the neighbor in every Direction value.
        this.owner.layer.clearCell(this.owner.targetCell);
        Direction[] values;
        // How many neighbours are cleared follows how many values Direction has; each getNeighbor
        // result goes to clearCell unchanged.
        for (int length = (values = Direction.values()).length, i = 0; i < length; ++i) {
            this.owner.layer.clearCell(this.owner.targetCell.getNeighbor(values[i]));
        }
        // Eight frames in one row at 0.05 s each make a 0.4 s one-shot that removes itself.
        final FrameAnimatedActor explosion = ConfigParser.createAnimation("element/zhadantexiao.png", 8, 1, 0.05f);
        explosion.setLooping(false);
        explosion.setAutoRemove(true);
        this.owner.layer.boardOverlay.addActor(explosion);
        // On its first frame this lifts the explosion to the top of boardOverlay, since setZIndex
        // clamps 1000 to the last index; returning true drops it.
        explosion.addAction(new Action() {
            @Override
            public final boolean act(final float delta) {
                this.target.setZIndex(1000);
                return true;
            }
        });
        // Example: a cell at (100, 200) with a cell size of 80 by 80 puts the animation's centre
        // at (140, 240).
        explosion.setPosition(this.owner.targetCell.getX() + this.owner.layer.cellWidth / 2, this.owner.targetCell.getY() + this.owner.layer.cellHeight / 2, 1);
        explosion.setOrigin(1);
        // The first explosion is drawn at double size; the second stays at 1x.
        explosion.setScale(2.0f);
        // A second animation object is built rather than reusing the first, so the two play
        // independently.
        final FrameAnimatedActor secondExplosion = ConfigParser.createAnimation("element/zhadantexiao.png", 8, 1, 0.05f);
        secondExplosion.setLooping(false);
        secondExplosion.setAutoRemove(true);
        this.owner.layer.boardOverlay.addActor(secondExplosion);
        // Each actor gets its own Action object, since one action instance belongs to one actor at
        // a time.
        secondExplosion.addAction(new Action() {
            @Override
            public final boolean act(final float delta) {
                this.target.setZIndex(1000);
                return true;
            }
        });
        secondExplosion.setPosition(this.owner.targetCell.getX() + this.owner.layer.cellWidth / 2, this.owner.targetCell.getY() + this.owner.layer.cellHeight / 2, 1);
        secondExplosion.setOrigin(1);
        // The flash scales to 7x over 0.4 s while fading over 0.5 s; removal waits for the longer
        // 0.5 s.
        final Image image = SceneUtils.createImage("element/jineng-guangxiao.png");
        this.owner.layer.boardOverlay.addActor(image);
        image.addAction(Actions.sequence(new Action() {
            @Override
            public final boolean act(final float delta) {
                this.target.setZIndex(1000);
                return true;
            }
        }, Actions.parallel(Actions.scaleTo(7.0f, 7.0f, 0.4f), Actions.fadeOut(0.5f)), Actions.removeActor()));
        // All three effects share the cell's center with align 1, and their origins are centered
        // for scaling.
        image.setPosition(this.owner.targetCell.getX() + this.owner.layer.cellWidth / 2, this.owner.targetCell.getY() + this.owner.layer.cellHeight / 2, 1);
        image.setOrigin(1);
    }
}
