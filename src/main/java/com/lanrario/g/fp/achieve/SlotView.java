/*
 * Stacks a fruit picture and a key badge in a content group that scales and tints for feedback,
 * with an empty group above it for input. Callers take the input group through getGroup. They call
 * highlight and bounce when the key is chained, and clearView to undo both.
 */
package com.lanrario.g.fp.achieve;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.lanrario.g.fp.data.ImagePaths;

import p.sunmes.les.scene.SceneUtils;

/**
 * The key on the board: the picture of the fruit type it chains with, a key badge on it, and the
 * touch group on top. A chained key lights up and bounces; clearView() puts it back.
 */
public class SlotView extends Group {

    private final Group content = new Group();
    private final Group group = new Group();
    private final Image image;

    public SlotView(int type) {
        image = SceneUtils.createImage(ImagePaths.fruitIcon(type));
        setSize(image.getWidth(), image.getHeight());
        content.setSize(getWidth(), getHeight());
        // The centre origin makes the bounce scale about the middle; content takes no touches, so
        // only the top group receives them.
        content.setOrigin(Align.center);
        SceneUtils.disableTouch(content);
        content.addActor(image);
        Image key = SceneUtils.createImage("element/yaoshi.png");
        key.setSize(getWidth() / 2, getHeight() / 2);
        // The badge is half the view's size, with its bottom-right corner on the view's
        // bottom-right corner.
        key.setPosition(getWidth(), 0, Align.bottomRight);
        content.addActor(key);
        addActor(content);
        // Added last, so it is drawn on top and is the first child scene2d hit-tests.
        addActor(group);
    }

    public Group getGroup() {
        return group;
    }

    public void highlight() {
        image.setColor(Color.YELLOW);
    }

    public void bounce() {
        // Grows to 1.2 and returns to 1 over 0.2 seconds in total.
        content.addAction(Actions.sequence(Actions.scaleTo(1.2f, 1.2f, 0.1f), Actions.scaleTo(1, 1, 0.1f)));
    }

    public void clearView() {
        image.setColor(Color.WHITE);
        // Stops a running bounce so the view is not left enlarged.
        content.clearActions();
        content.setScale(1);
    }
}
