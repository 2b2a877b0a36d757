/*
 * Builds a looping frame animation from the sheet at 0.1 s a frame, inside a group the size of one
 * frame. The hover is a group action: 1.5 s up by 20 with a sine ease, then 1.5 s back down. The
 * group returns to where the caller placed it every 3 s.
 */
package com.lanrario.g.fp.achieve;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import app.core.util.ConfigParser;
import p.sunmes.les.actor.anim.FrameAnimatedActor;

/**
 * Map decoration: the flying animal of dialog/feixingdongwu.png (4 frames in one row) flaps in place
 * and hovers 20 px up and down.
 */
public final class FlyingAnimal extends Group {

    public FlyingAnimal() {
        FrameAnimatedActor wings = ConfigParser.createAnimation("dialog/feixingdongwu.png", 4, 1, 0.1f);
        addActor(wings);
        wings.setLooping(true);
        // Sized like its frame, so the caller's aligned setPosition places it.
        setSize(wings.getWidth(), wings.getHeight());

        // A repeat count of -1 makes Actions.repeat run forever.
        addAction(Actions.repeat(-1, Actions.sequence(
                Actions.moveBy(0, 20, 1.5f, Interpolation.sine),
                Actions.moveBy(0, -20, 1.5f, Interpolation.sine))));
    }
}
