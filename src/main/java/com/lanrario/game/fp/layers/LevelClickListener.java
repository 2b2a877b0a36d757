/*
 * Handles taps on a clickable level card. It plays the click sound, wobbles the tapped image for
 * 0.3 s, and only then opens the level through LevelClickStartAction, which reads mapLayer and
 * levelId back from this listener.
 */
package com.lanrario.game.fp.layers;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import p.sunmes.les.manager.SoundManager;

final class LevelClickListener extends ClickListener {
    final MainMapLayer mapLayer;
    final int levelId;

    LevelClickListener(MainMapLayer mapLayer, int levelId) {
        this.mapLayer = mapLayer;
        this.levelId = levelId;

    }

    @Override
    public void clicked(InputEvent event,
            float x, float y) {

        SoundManager.getInstance()
                .playSound("sound/sound_button_clicked.mp3");

        final Actor actor = event.getTarget();

        // Clearing first restarts the wobble on a repeated tap. The card's visibility action lives
        // on its parent group, so it is not affected.
        actor.clearActions();

        actor.addAction(
                Actions.sequence(
                        Actions.scaleTo(1.1f, 0.9f, 0.1f),
                        Actions.scaleTo(0.9f, 1.1f, 0.1f),
                        Actions.scaleTo(1.05f, 0.95f, 0.05f),
                        Actions.scaleTo(0.95f, 1.05f, 0.05f),
                        new LevelClickStartAction(this)));

    }
}
