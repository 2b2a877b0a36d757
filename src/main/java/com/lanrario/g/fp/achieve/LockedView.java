/*
 * A group sized to the mushroom picture, with the shadow added first so it is drawn underneath.
 * The shadow is 80% of the width and a quarter of the height, centred on the bottom edge.
 * getShadow() hands the shadow to other code so it can be moved or animated directly.
 */
package com.lanrario.g.fp.achieve;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.lanrario.g.fp.data.element.ts.LockedElement;

import p.sunmes.les.scene.SceneUtils;

/**
 * The mushroom on the board, with its shadow under it. refresh() shows it plain again after a
 * round (the shadow back, no leftover scale or actions).
 */
public class LockedView extends Group {

    private final LockedElement element;
    private final Image shadow;
    private final Image image;

    public LockedView(LockedElement element) {
        this.element = element;
        image = SceneUtils.createImage("element/mogu.png");
        setSize(image.getWidth(), image.getHeight());
        shadow = SceneUtils.createImage("dialog/touying.png");
        shadow.setSize(getWidth() * 0.8f, getHeight() * 0.25f);
        shadow.setPosition(getWidth() / 2, 0, Align.bottom);
        addActor(shadow);
        addActor(image);
    }

    public Actor getShadow() {
        return shadow;
    }

    public void refresh() {
        // The shadow shows only while the element reports itself active.
        shadow.setVisible(element.isActive());
        // Actions are cleared before the scale is reset, so a running scale animation cannot
        // overwrite the reset on the next frame.
        image.clearActions();
        image.setScale(1);
    }
}
