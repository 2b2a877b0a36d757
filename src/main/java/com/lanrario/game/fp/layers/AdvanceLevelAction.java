/*
 * Runs inside the avatar's move sequence, after updateLevelProgress has already advanced the
 * current level id. It swaps the old card in that slot for a fresh one, built now that the level
 * is current, then scrolls so the avatar is centred.
 */
package com.lanrario.game.fp.layers;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.lanrario.g.fp.state.GameData;

import p.sunmes.les.action.ActionTask;

/**
 * 替换当前关卡卡片，并滚动地图到角色位置
 */
final class AdvanceLevelAction extends ActionTask {
    private MainMapLayer layer;

    AdvanceLevelAction(MainMapLayer layer) {
        this.layer = layer;
    }

    @Override
    public void run() {

        int currentLevel = GameData.getInstance()
                .getCurrentLevelId();
        // GameData already reports this id as current, so buildLevelNode returns the clickable
        // card instead of the locked one.
        Group level = layer.buildLevelNode(currentLevel);
        layer.levelLayer.addActor(level);
        Actor actor = layer.levelActors[currentLevel - 1];
        level.setPosition(actor.getX(), actor.getY());
        actor.setOrigin(Align.bottom);
        // Index 0 keeps the new card beneath the old one, which covers it until its 0.3 s wobble
        // ends in removeActor.
        level.setZIndex(0);
        actor.addAction(
                Actions.sequence(
                        Actions.scaleTo(1.4f, 1f, 0.05f),
                        Actions.scaleTo(1f, 1.3f, 0.05f),
                        Actions.scaleTo(1.2f, 1f, 0.05f),
                        Actions.scaleTo(1f, 1.1f, 0.05f),
                        Actions.scaleTo(1f, 1f, 0.1f),
                        Actions.removeActor()));

        // ScrollPane counts scrollY from the top, so this centres the avatar's y in the viewport.
        layer.scrollPane.setScrollY(layer.content.getHeight() - layer.avatarGroup.getY()

                - layer.scrollPane.getHeight() / 2);

    }
}
