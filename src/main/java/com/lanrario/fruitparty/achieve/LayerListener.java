/*
 * Builds the pause dialog on BaseDialog's stage. It has a centred title, a RESUME button that only
 * closes the dialog, and two image buttons on one row. One button reuses BaseDialog's retryLevel
 * callback. The other sets GameState.isLevelFailed and switches to a new MainMapLayer.
 */
package com.lanrario.fruitparty.achieve;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.lanrario.g.fp.state.GameState;
import com.lanrario.g.fp.state.SceneUtils;
import com.lanrario.game.fp.layers.MainMapLayer;

import p.sunmes.les.callback.Callback;
import p.sunmes.les.listener.ButtonClickListener;

/**
 * The pause menu of a level: resume, restart the level, or leave to the map. The back key opens
 * it and, while it is open, closes it. Leaving counts as a level not won, so the map returns to
 * where the player was.
 */
public class LayerListener extends BaseDialog {

    public LayerListener() {
        setBackground("dialog/tanchuang-di.png");

        Label title = createText("PAUSED");
        title.setAlignment(Align.center);
        // setBackground must run first, because every position in this constructor is measured
        // from the background's x, y and width.
        title.setPosition(background.getX() + background.getWidth() / 2, background.getY() + 560, Align.center);

        Group resume = createButton("RESUME", new Callback() {
            @Override
            public void call() {
                close();
            }
        });
        stage.addActor(resume);
        resume.setPosition(background.getX() + background.getWidth() / 2, background.getY() + 380, Align.center);

        Image restart = p.sunmes.les.scene.SceneUtils.createImage("dialog/cohnglai-anniu.png");
        stage.addActor(restart);
        // The restart and leave buttons sit 120 to either side of the centre line, on the same row
        // 170 above the background's bottom.
        restart.setPosition(background.getX() + background.getWidth() / 2 - 120, background.getY() + 170, Align.center);
        restart.addListener(new ButtonClickListener(retryLevel));

        Image leave = p.sunmes.les.scene.SceneUtils.createImage("dialog/zhuye-anniu.png");
        stage.addActor(leave);
        leave.setPosition(background.getX() + background.getWidth() / 2 + 120, background.getY() + 170, Align.center);
        leave.addListener(new ButtonClickListener(new Callback() {
            @Override
            public void call() {
                // The flag is set before switchScene, so it is already in place when the map scene
                // is created.
                GameState.isLevelFailed = true;
                SceneUtils.switchScene(new MainMapLayer());
            }
        }));
    }

    @Override
    public void onBackPressed() {
        // The branch is chosen by BaseDialog's isShowing(), so a press while the dialog is hidden
        // opens it instead of doing nothing.
        if (isShowing()) {
            close();
        } else {
            show();
        }
    }
}
