/*
 * Two entry points build a picture, either an item icon or a spinning glow, and pass it to spawn()
 * with an "x<count>" label. spawn() wraps both in one untouchable group, adds the group to the
 * given parent and animates it. x and y are the centre of the effect in the parent's coordinates.
 * The class holds no state, so any number of effects can run at the same time.
 */
package com.lanrario.fruitparty.achieve;

import app.core.util.ConfigParser;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.lanrario.g.fp.data.ImagePaths;
import com.lanrario.g.fp.data.ItemType;

import p.sunmes.les.actor.NumberLabel;
import p.sunmes.les.scene.SceneUtils;

/**
 * "Reward flies in": a picture with its count appears at a point, pops, rises and fades out, then
 * removes itself. It only shows the reward; callers grant it themselves.
 */
public final class RewardFlyEffect {

    public static void spawnReward(ItemType type, Group parent, float x, float y, int count) {
        Image icon = SceneUtils.createImage(ImagePaths.getItemPicPath(type));
        spawn(parent, icon, ConfigParser.format("x%d", count), x, y);
    }

    public static void spawnReward(Group parent, float x, float y, int count) {
        Image glow = SceneUtils.createImage("element/texiao-guang.png");
        glow.setOrigin(Align.center);
        glow.setScale(0.5f);
        // The glow spins without end; the spin stops only when removeActor in spawn() takes the
        // whole group away.
        glow.addAction(Actions.forever(Actions.rotateBy(360, 2)));
        spawn(parent, glow, ConfigParser.format("x%d", count), x, y);
    }

    private static void spawn(Group parent, Actor picture, String text, float x, float y) {
        Group group = new Group();
        // The group is sized to the picture alone, so centring the group centres the picture, and
        // the label hangs below it.
        group.setSize(picture.getWidth(), picture.getHeight());
        group.addActor(picture);
        NumberLabel label = ConfigParser.createHudLabel();
        label.setText(text);
        group.addActor(label);
        // The label's top is placed at y 0, the group's bottom edge, so the count sits under the
        // picture.
        label.setPosition(group.getWidth() / 2, 0, Align.top);
        // Touch is disabled so the effect never blocks taps on whatever lies beneath it.
        SceneUtils.disableTouch(group);
        parent.addActor(group);
        group.setPosition(x, y, Align.center);
        group.setOrigin(Align.center);
        // Starting at scale 0 around a centred origin makes the effect grow out of the given
        // point.
        group.setScale(0);
        // Runs for 1.3 s in total: 0.2 s to overshoot to 1.2, then 0.1 s back to 1. A 1 s rise of
        // 150 follows, with the fade starting 0.6 s in and filling the last 0.4 s, and then the
        // group is removed from its parent.
        group.addAction(Actions.sequence(
                Actions.scaleTo(1.2f, 1.2f, 0.2f),
                Actions.scaleTo(1, 1, 0.1f),
                Actions.parallel(Actions.moveBy(0, 150, 1f), Actions.sequence(Actions.delay(0.6f), Actions.fadeOut(0.4f))),
                Actions.removeActor()));
    }
}
