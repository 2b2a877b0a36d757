/*
 * A group sized to its dot image, with a count label centred on it. act() reads the booster
 * counter for the given type from GameData every frame, and rewrites the label only when the
 * number has changed. The constructor calls act(0) once, so the badge has a number before its
 * first frame.
 */
package com.lanrario.g.fp.achieve;

import app.core.util.ConfigParser;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.lanrario.g.fp.data.ItemType;
import com.lanrario.g.fp.state.GameData;

import p.sunmes.les.actor.NumberLabel;
import p.sunmes.les.scene.SceneUtils;

/**
 * The badge on a booster slot: a red dot with the number of that booster the player owns, read
 * again every frame.
 */
public class BoosterItem extends Group {

    private final ItemType type;
    private final NumberLabel countLabel;
    /**
     * Starts at -1, so the first comparison differs from any non-negative count and the label is
     * written.
     */
    private int shown = -1;

    public BoosterItem(ItemType type) {
        this.type = type;
        Image dot = SceneUtils.createImage("dialog/hong-di.png");
        addActor(dot);
        setSize(dot.getWidth(), dot.getHeight());
        countLabel = ConfigParser.createHudLabel();
        countLabel.setAlignment(Align.center);
        addActor(countLabel);
        SceneUtils.disableTouch(this);
        act(0);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        int count = GameData.getBooster(type.getItemId()).getIntValue();
        if (count != shown) {
            shown = count;
            countLabel.setText(String.valueOf(count));
            // Re-centred after every text change, because the label's size follows its text.
            countLabel.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        }
    }
}
