/*
 * Shows the level-won dialog: it lays out the level number, the score, the level goal with a check
 * mark and three buttons, then plays a staggered star, button and check-mark animation. The
 * constructor builds the fixed layout once, and show() reruns the animations and refreshes the
 * score. show() also saves the star record, unlocks achievements, submits leaderboards and offers
 * either a rating dialog or a full-screen ad. The shared isAnimFinish flag stays false until the
 * first button appears, and the home, level-list and back actions do nothing until then.
 */
package com.lanrario.fruitparty.achieve;

import app.core.util.ConfigParser;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.evvebex.ads.AdBanner;
import com.evvebex.ads.AdManager;
import com.lanrario.g.fp.state.GameData;
import com.lanrario.g.fp.state.GameState;
import com.lanrario.g.fp.state.SceneUtils;
import com.lanrario.g.fp.data.Achieves;
import com.lanrario.g.fp.data.LevelType;
import com.lanrario.g.fp.data.ImagePaths;
import com.lanrario.fp.util.LzmaCodec;
import com.lanrario.game.fp.layers.GameLayer;
import com.lanrario.game.fp.layers.MainMapLayer;
import com.lanrario.g.fp.config.LevelConfig;
import p.sunmes.les.action.ActionTask;
import p.sunmes.les.actor.NumberLabel;
import p.sunmes.les.actor.StarActor;
import p.sunmes.les.callback.Callback;
import p.sunmes.les.listener.ButtonClickListener;
import p.sunmes.les.manager.SoundManager;

public final class LevelResultScreen extends BaseDialog {

    /**
     * Created only while no "Rated" record exists, so a null value here switches show() to the
     * full-screen ad branch.
     */
    RateDialog rateDialog;
    private NumberLabel scoreLabel;
    private Image checkIcon;
    private Image homeButton;
    private Image replayButton;
    private Image levelListButton;
    /**
     * Set true by the first button's reveal action in show() and reset at the start of each
     * show(); it gates onContinue() and onBackPressed().
     */
    boolean isAnimFinish = false;
    /**
     * Holder for optional promo images, emptied and refilled on every show().
     */
    private Group extraAdGroup = new Group();

    @Override
    public final void onContinue() {
        if (isAnimFinish) {
            SceneUtils.switchScene(new MainMapLayer());
        }
    }
    public LevelResultScreen() {
        setType(3);
        initFrame();
        if(GameData.getInstance().getRecordMsg("Rated") == null){
            rateDialog = new RateDialog();
        }
        Image guangRight = p.sunmes.les.scene.SceneUtils.createImage("element/texiao-guang.png");
        // Inserted at index 0 so the rotating glow draws behind every other actor on the stage.
        stage.addActorAt(0, guangRight);
        guangRight.setPosition(stars[1].getX() + stars[1].getWidth() / 2.0f, stars[1].getY()-50, Align.center);
        // One full turn every 4 seconds, repeated for as long as the actor lives; the origin set
        // on the next line takes effect before the first frame is acted.
        guangRight.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.rotateBy(360.0f, 4.0f)));
        guangRight.setOrigin(Align.center);
        hintIcon.remove();
        titleLabel.setText(ConfigParser.format("%d", new Object[]{GameState.currentLevel}));

        Image winTitle = p.sunmes.les.scene.SceneUtils.createImage("dialog/shengli-wenzi.png");
        stage.addActor(winTitle);
        winTitle.setPosition(panel.getX() + panel.getWidth() / 2.0f, panel.getY() + 480, Align.center);
        Image scoreBg = p.sunmes.les.scene.SceneUtils.createImage("dialog/shuju-di.png");
        stage.addActor(scoreBg);
        scoreBg.setPosition(panel.getX() + panel.getWidth() / 2.0f, panel.getY() + 190, Align.bottom);

        Label scoreTitle = ConfigParser.createLabel();
        scoreTitle.setColor(Color.PURPLE);
        scoreTitle.setText("SCORE:");
        stage.addActor(scoreTitle);
        scoreTitle.setAlignment(Align.left);
        scoreTitle.setFontScale(0.8f);
        scoreTitle.setPosition(scoreBg.getX() + 20, scoreBg.getHeight() / 2.0f + scoreBg.getY() + 7, Align.left);

        scoreLabel = ConfigParser.createHudLabel();
        stage.addActor(scoreLabel);
        scoreLabel.setAlignment(Align.left);
        scoreLabel.setText(String.valueOf(GameState.score));
        scoreLabel.setScale(0.9f);
        // Placed 5 units after the title's preferred width, so the number follows "SCORE:"
        // whatever the font size.
        scoreLabel.setPosition(scoreTitle.getX() + scoreTitle.getPrefWidth() + 5, scoreTitle.getY(), Align.left);

        // level goal: fruit icons with counts, or the level type icon with its target count
        float targetY = panel.getY() + 320;
        LevelConfig config = GameState.currentLevelConfig;
        Actor targetArea = new Actor();
        targetArea.setSize(250, 80);
        targetArea.setPosition(panel.getX() + 80, targetY);
        stage.addActor(targetArea);
        if (config.getType() == LevelType.Fruits) {
            String[] iconPaths = ImagePaths.getElementPicPaths(config);
            // step is taken from the 250 width before any widening, so icons are spaced at
            // width/(n+1); for 3 icons step is 62.5 and icons sit at +62.5, +125 and +187.5.
            float step = targetArea.getWidth() / (iconPaths.length + 1);
            if (iconPaths.length > 2) {
                // The widening only moves the check mark further right; the icon spacing is
                // already fixed.
                targetArea.setWidth(280);
            }
            for (int i = 0; i < iconPaths.length; i++) {
                Group item = new Group();
                Image icon = p.sunmes.les.scene.SceneUtils.createImage(iconPaths[i]);
                item.addActor(icon);
                item.setSize(icon.getWidth(), icon.getHeight());
                icon.setPosition(0, 0);
                NumberLabel countLabel = ConfigParser.createHudLabel();
                // The count is element 1 of the i-th fruit target, so the target list must have at
                // least as many entries as iconPaths.
                countLabel.setText(String.valueOf(ConfigParser.format("%d", new Object[]{config.getFruitTargets().get(i)[1]})));
                item.addActor(countLabel);
                countLabel.setAlignment(Align.center);
                countLabel.setScale(0.9f);
                countLabel.setPosition(icon.getX() + icon.getWidth() - 35, icon.getY() + 5);
                item.setPosition(targetArea.getX() + (i + 1) * step, targetY, Align.bottom);
                stage.addActor(item);
                // Two or more icons are shrunk to 0.8 around their centres so neighbours do not
                // overlap.
                if (iconPaths.length >= 2) {
                    item.setOrigin(Align.center);
                    item.setScale(0.8f);
                }
            }
            checkIcon = p.sunmes.les.scene.SceneUtils.createImage("dialog/duihao-icon.png");
            stage.addActor(checkIcon);
            // Placed at the goal area's right edge minus 10; for more than 2 icons the width is
            // 280 and the moveBy below adds another 10, giving +280.
            checkIcon.setPosition(targetArea.getX() + targetArea.getWidth() - 10, targetY - 5);
            if (iconPaths.length > 2) {
                checkIcon.moveBy(10, 0);
                checkIcon.setOrigin(Align.left);
                checkIcon.setScale(0.8f);
            }
        } else {
            Group typeIcon = ImagePaths.createLevelIcon(config.getType());
            stage.addActor(typeIcon);
            typeIcon.setScale(1.2f);
            typeIcon.setPosition(panel.getX() + 160, targetY);
            NumberLabel countLabel = ConfigParser.createHudLabel();
            // The "x%d" text shows the target count next to the type icon, for example "x20".
            countLabel.setText(String.valueOf(ConfigParser.format("x%d", new Object[]{config.getTargetCount()})));
            stage.addActor(countLabel);
            countLabel.setAlignment(Align.bottomLeft);
            countLabel.setPosition(typeIcon.getX() + 90, typeIcon.getY() + 20);
            checkIcon = p.sunmes.les.scene.SceneUtils.createImage("dialog/duihao-icon.png");
            stage.addActor(checkIcon);
            checkIcon.setPosition(targetArea.getX() + targetArea.getWidth() - 10, targetY - 5);
        }

        homeButton = p.sunmes.les.scene.SceneUtils.createImage("dialog/zhuye-anniu.png");
        stage.addActor(homeButton);
        replayButton = p.sunmes.les.scene.SceneUtils.createImage("dialog/cohnglai-anniu.png");
        stage.addActor(replayButton);
        levelListButton = p.sunmes.les.scene.SceneUtils.createImage("dialog/juxu-anniu.png");
        stage.addActor(levelListButton);
        replayButton.setPosition(panel.getX() + panel.getWidth() / 2.0f, panel.getY() + 55, Align.bottom);
        // Home and level-list sit 40 units to either side of the replay button and 20 units
        // higher.
        homeButton.setPosition(replayButton.getX() - replayButton.getWidth() - 40, replayButton.getY() + 20);
        levelListButton.setPosition(replayButton.getX() + replayButton.getWidth() + 40, replayButton.getY() + 20);
        homeButton.addListener(new ButtonClickListener(new Callback() {
            @Override
            public final void call() {
                onContinue();
            }
        }));
        replayButton.addListener(new ButtonClickListener(new Callback() {
            @Override
            public final void call() {
                AdManager.trackRetryLevel(GameState.currentLevel);
                // Replay is not gated by isAnimFinish and starts a new GameLayer at once.
                SceneUtils.switchScene(new GameLayer());
            }
        }));
        levelListButton.addListener(new ButtonClickListener(new Callback() {
            @Override
            public final void call() {
                // Sets the flag before onContinue(); the flag is cleared again at the end of the
                // constructor, and this write is lost if the animation has not finished.
                GameState.isLevelWon = true;
                onContinue();
            }
        }));
        GameState.isLevelWon = false;
        stage.addActor(extraAdGroup);
        // With transform off, the group draws its children straight in stage coordinates without
        // its own transform matrix.
        extraAdGroup.setTransform(false);
    }

    @Override
    public final void show() {
        int totalStars = 0;
        super.show();
        scoreLabel.setText(String.valueOf(GameState.score));
        isAnimFinish = false;
        LevelConfig config = GameState.currentLevelConfig;
        float delay = 0;
        int starCount = 0;
        // Each threshold is tested separately, so starCount and delay come from the last index
        // whose threshold is met; a score meeting two thresholds gives starCount 2 and delay 2.0.
        for (int i = 0; i < 3; i++) {
            if (GameState.score >= config.getStarScores()[i]) {
                final StarActor slot = stars[i];
                Image star = p.sunmes.les.scene.SceneUtils.createImage("dialog/xingxing-icon.png");
                star.setPosition(slot.getX(), slot.getY());
                star.setOrigin(Align.center);
                star.setRotation(slot.getRotation());
                stage.addActor(star);
                star.setScale(1.4f);
                star.getColor().a = 0;
                // Star i fades in at 0.5 + 0.5i seconds while shrinking from 1.4 to 1, checks its
                // slot, then bursts to 2.1 while fading out.
                star.addAction(Actions.sequence(Actions.delay(i * 0.5f + 0.5f),
                        Actions.parallel(Actions.scaleTo(1, 1, 0.3f), Actions.fadeIn(0.3f)),
                        new ActionTask() {
                            @Override
                            public final void run() {
                                slot.setChecked(true);
                            }
                        },
                        Actions.parallel(Actions.scaleTo(2.1f, 2.1f, 0.2f), Actions.fadeOut(0.2f))));
                starCount = i + 1;
                // delay is the time at which the buttons start to appear; it stays 0 if no
                // threshold is met.
                delay = 1.5f + i * 0.5f;
                final int starNumber = i + 1;
                // Sounds start every 0.3 seconds, ahead of the visual stars, which are 0.5 seconds
                // apart.
                addActor(SceneUtils.createDelayedActor(i * 0.3f, new ActionTask() {
                    @Override
                    public final void run() {
                        SoundManager.getInstance().playSound(ConfigParser.format("sound/sound.star.%d.mp3", new Object[]{starNumber}));
                    }
                }));
            }
        }
        // every third level asks for a rating until the player has rated
        if (GameState.currentLevel % 3 == 0 && rateDialog != null) {
            // Opens 0.1 seconds before the buttons begin to appear.
            addActor(SceneUtils.createDelayedActor(delay - 0.1f, new ActionTask() {
                @Override
                public final void run() {
                    ConfigParser.stage.addActor(rateDialog);
                    rateDialog.show();
                }
            }));
        } else {
            // The callback is empty, so nothing runs after the ad closes.
            AdManager.showFullAdDelayed(delay - 0.1f, "WinDialog", new Callback() {
                @Override
                public final void call() {
                }
            });
        }

        Actor[] buttons = {homeButton, replayButton, levelListButton};
        for (int i = 0; i < 3; i++) {
            Actor button = buttons[i];
            button.setVisible(false);
            button.setOrigin(Align.center);
            button.setScale(1.4f);
            button.getColor().a = 0;
            // Button i appears at delay + 0.2i with a squash-and-stretch pop: 1.1x0.9, then
            // 0.9x1.1, then 1.
            button.addAction(Actions.sequence(Actions.delay(i * 0.2f + delay), Actions.visible(true),
                    new ActionTask() {
                        @Override
                        public final void run() {
                            // The home button appears first, at delay, and unlocks continue and
                            // back; the later buttons find the flag already set.
                            if (!isAnimFinish) {
                                isAnimFinish = true;
                            }
                        }
                    },
                    Actions.parallel(Actions.scaleTo(1.1f, 0.9f, 0.2f), Actions.fadeIn(0.2f)),
                    Actions.scaleTo(0.9f, 1.1f, 0.1f), Actions.scaleTo(1, 1, 0.05f)));
        }

        Integer record = GameData.getInstance().getLevelRecords().get(GameState.currentLevel);
        // The record only grows: it is written and saved when none exists or the new star count is
        // higher.
        if (record == null || starCount > record.intValue()) {
            GameData.getInstance().getLevelRecords().put(GameState.currentLevel, starCount);
            GameData.save();
        }
        if (GameState.currentLevel == 1) {
            Achieves.Achievement_first_try.unlockAchieve();
        } else if (GameState.currentLevel == 5) {
            Achieves.Achievement_easy_pass.unlockAchieve();
        } else if (GameState.currentLevel == 17) {
            Achieves.Achievement_green_land_adventurer.unlockAchieve();
        } else if (GameState.currentLevel == 27) {
            Achieves.Achievement_still_on_travel.unlockAchieve();
        } else if (GameState.currentLevel == 46) {
            Achieves.Achievement_snow_on_foot.unlockAchieve();
        } else if (GameState.currentLevel == 60) {
            Achieves.Achievement_cold_world.unlockAchieve();
        } else if (GameState.currentLevel == 70) {
            Achieves.Achievement_another_green_land.unlockAchieve();
        } else if (GameState.currentLevel == 100) {
            Achieves.Achievement_coffeesugar.unlockAchieve();
        }
        // sum stars of consecutive cleared levels
        for (int level = 1; level < GameState.getLevelCount(); level++) {
            Integer levelStars = GameData.getInstance().getLevelRecords().get(level);
            if (levelStars == null) {
                break;
            }
            totalStars += levelStars.intValue();
        }
        Achieves.Leaderboard_star_collector.submitLeaderboard(totalStars);
        // Submits the current level number, not a count of cleared levels.
        Achieves.leaderboard_finished_levels.submitLeaderboard(GameState.currentLevel);

        checkIcon.setOrigin(Align.center);
        // Hidden by flattening to zero height, then after 0.5 seconds it overshoots to 0.9x1.2 and
        // 1.1x0.9 before settling at 1.
        checkIcon.setScaleY(0);
        checkIcon.addAction(Actions.sequence(Actions.delay(0.5f), Actions.scaleTo(0.9f, 1.2f, 0.1f),
                Actions.scaleTo(1.1f, 0.9f, 0.1f), Actions.scaleTo(1, 1, 0.05f)));

        Image leftIcon = LzmaCodec.achievementButton();
        stage.addActor(leftIcon);
        // A new pair of icons is created and added on every show().
        leftIcon.setPosition(stage.getWidth() / 2.0f - 100, stage.getHeight() - 100, Align.top);
        Image rightIcon = LzmaCodec.leaderboardButton();
        stage.addActor(rightIcon);
        // leftIcon is top-aligned, so its getY() is its bottom edge; bottom-aligning rightIcon at
        // that Y lines up the two bottoms.
        rightIcon.setPosition(stage.getWidth() / 2.0f + 100, leftIcon.getY(), Align.bottom);

        extraAdGroup.clear();
        // Each of the three promo images is optional and is placed only when present, all
        // bottom-aligned at y 120.
        if (AdManager.isIconAdEnabled()) {
            AdBanner promo = new AdBanner("main");
            Image centerPromo = promo.getCenterImage();
            if (centerPromo != null) {
                centerPromo.setOrigin(Align.center);
                centerPromo.setScale(1);
                extraAdGroup.addActor(centerPromo);
                centerPromo.setPosition(stage.getWidth() / 2.0f, 120, Align.bottom);
            }
            Image leftPromo = promo.getLeftImage();
            if (leftPromo != null) {
                leftPromo.setOrigin(Align.center);
                leftPromo.setScale(1);
                extraAdGroup.addActor(leftPromo);
                // The left image is centred its own width plus 70 left of screen centre; the right
                // one mirrors this, so equal-width images sit symmetrically.
                leftPromo.setPosition(stage.getWidth() / 2.0f - leftPromo.getWidth() - 70, 120, Align.bottom);
            }
            Image rightPromo = promo.getRightImage();
            if (rightPromo != null) {
                rightPromo.setOrigin(Align.center);
                rightPromo.setScale(1);
                extraAdGroup.addActor(rightPromo);
                rightPromo.setPosition(rightPromo.getWidth() + stage.getWidth() / 2.0f + 70, 120, Align.bottom);
            }
        }
    }

    @Override
    public final void onBackPressed() {
        // Back is swallowed until the first button has appeared.
        if (isAnimFinish) {
            super.onBackPressed();
        }
    }

}
