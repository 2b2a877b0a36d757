/*
 * initFrame() from BaseDialog supplies panel, titleLabel and stars. This class adds the goal row
 * and two buttons, and onShow() fills everything in from GameState, so that state must be set
 * before show(). onShow() writes the level number, checks as many stars as the recorded best, and
 * rebuilds goalRow from scratch on every show. The start button closes the panel first and then
 * calls onStart if one was set.
 */
package com.lanrario.g.fp.achieve;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.lanrario.fruitparty.achieve.BaseDialog;
import com.lanrario.g.fp.config.LevelConfig;
import com.lanrario.g.fp.data.ImagePaths;
import com.lanrario.g.fp.data.LevelType;
import com.lanrario.g.fp.state.GameData;
import com.lanrario.g.fp.state.GameState;

import app.core.util.ConfigParser;
import p.sunmes.les.actor.NumberLabel;
import p.sunmes.les.callback.Callback;
import p.sunmes.les.listener.ButtonClickListener;
import p.sunmes.les.scene.SceneUtils;

/**
 * Level start panel, opened by a map card after GameState.currentLevel and currentLevelConfig are
 * set. It uses the level frame of the result screen: the level number, the best stars recorded for
 * the level, the goal row (fruit icons with their counts, or the level type icon with its count) and
 * the start button, which closes the panel and runs the start callback. The close button and the
 * back key only close it.
 */
public final class LevelStartPanel extends BaseDialog {

    private Callback onStart;
    /**
     * Added to the stage once in the constructor; its children are replaced on every show.
     */
    private Group goalRow = new Group();

    public LevelStartPanel() {
        initFrame();
        stage.addActor(goalRow);

        Image closeIcon = SceneUtils.createImage("dialog/guanbi-icon.png");
        stage.addActor(closeIcon);
        // The close icon is centred 20 in from the frame's top-right corner.
        closeIcon.setPosition(panel.getRight() - 20, panel.getTop() - 20, Align.center);
        closeIcon.addListener(new ButtonClickListener(new Callback() {
            @Override
            public void call() {
                // Takes the same path as the back key.
                onBackPressed();
            }
        }));

        Image startButton = SceneUtils.createImage("dialog/kaishi-anniu1.png");
        stage.addActor(startButton);
        startButton.setPosition(panel.getX() + panel.getWidth() / 2, panel.getY() + 55, Align.bottom);
        startButton.addListener(new ButtonClickListener(new Callback() {
            @Override
            public void call() {
                // Closed before onStart runs, so the callback can move on to the level with the
                // panel already closing.
                close();
                if (onStart != null) {
                    onStart.call();
                }
            }
        }));
    }

    public void setOnStart(Callback onStart) {
        this.onStart = onStart;
    }

    @Override
    public void onShow() {
        LevelConfig config = GameState.currentLevelConfig;
        titleLabel.setText(String.valueOf(GameState.currentLevel));

        // A missing record leaves every star unchecked.
        Integer record = GameData.getInstance().getLevelRecords().get(GameState.currentLevel);
        for (int i = 0; i < stars.length; i++) {
            // Star i is checked when i is below the record: a record of 2 checks stars 0 and 1.
            stars[i].setChecked(record != null && i < record);
        }

        // The goal row is 450 wide and centred at panel y + 320; fruit targets are spread evenly
        // across it, as in the level-target popup of GameLayer, each with its count below.
        goalRow.clear();
        float centerX = panel.getX() + panel.getWidth() / 2;
        float y = panel.getY() + 320;
        if (config.getType() == LevelType.Fruits) {
            String[] targetPics = ImagePaths.getElementPicPaths(config);
            // Example: 3 targets give a step of 450 / 4 = 112.5. Their centres fall at centerX -
            // 112.5, centerX and centerX + 112.5, leaving equal margins at both ends.
            float piecesWidth = 450f / (targetPics.length + 1);
            for (int i = 0; i < targetPics.length; ++i) {
                Image frame = SceneUtils.createImage(targetPics[i]);
                goalRow.addActor(frame);
                frame.setPosition(centerX - 225 + (i + 1) * piecesWidth, y, Align.center);
                NumberLabel countLabel = ConfigParser.createHudLabel();
                // Picture i and target i are paired by index, and the second entry of each target
                // is its count.
                countLabel.setText(String.valueOf(config.getFruitTargets().get(i)[1]));
                goalRow.addActor(countLabel);
                countLabel.setAlignment(Align.top);
                countLabel.setPosition(frame.getX() + frame.getWidth() / 2, frame.getY() - 5, Align.top);
            }
        } else {
            // For any other level type, one type icon is centred on the row and its count starts
            // 10 to the icon's right.
            Group icon = ImagePaths.createLevelIcon(config.getType());
            goalRow.addActor(icon);
            icon.setPosition(centerX, y, Align.center);
            NumberLabel countLabel = ConfigParser.createHudLabel();
            countLabel.setText(ConfigParser.format("x%d", config.getTargetCount()));
            goalRow.addActor(countLabel);
            countLabel.setAlignment(Align.left);
            countLabel.setPosition(icon.getRight() + 10, y, Align.left);
        }
    }
}
