package com.lanrario.game.fp.layers;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.lanrario.g.fp.config.LevelConfig;
import com.lanrario.g.fp.config.MissionConfig;
import com.lanrario.g.fp.data.Achieves;
import com.lanrario.g.fp.data.Direction;
import com.lanrario.g.fp.data.ElementLevel;
import com.lanrario.g.fp.data.FruitBombType;
import com.lanrario.g.fp.data.ImagePaths;
import com.lanrario.g.fp.data.LevelType;
import com.lanrario.g.fp.data.MissionStatus;
import com.lanrario.g.fp.data.MissionType;
import com.lanrario.g.fp.data.element.BoardCell;
import com.lanrario.g.fp.data.element.ElementBase;
import com.lanrario.g.fp.data.element.ElementBoard;
import com.lanrario.g.fp.data.element.ElementSlot;
import com.lanrario.g.fp.data.element.TargetTracker;
import com.lanrario.g.fp.data.element.ts.BreakableElement;
import com.lanrario.g.fp.data.element.ts.ElementFruit;
import com.lanrario.g.fp.data.element.ts.ElementSpecialFruit;
import com.lanrario.g.fp.data.element.ts.GroundElement;
import com.lanrario.g.fp.data.element.ts.LockedElement;
import com.lanrario.g.fp.game.EliminateRules;
import com.lanrario.fruitparty.achieve.FruitView;
import com.lanrario.fruitparty.achieve.GameController;
import com.lanrario.g.fp.game.HudPanel;
import com.lanrario.g.fp.game.InfoPanel;
import com.lanrario.g.fp.game.MushroomView;
import com.lanrario.g.fp.state.GameData;

import java.util.HashMap;
import java.util.Map;

import p.sunmes.les.action.ActionTask;
import p.sunmes.les.actor.anim.FrameAnimatedActor;
import p.sunmes.les.manager.ConfigManager;
import p.sunmes.les.manager.SoundManager;
import p.sunmes.les.utils.MathUtils;
import p.sunmes.les.scene.SceneUtils;
import res.anim.util.ConfigParser;

public final class GameLayer extends Group {

    int collectedCount;
    boolean gameOver;
    ElementBoard levelData;
    TargetTracker currentTracker;
    GameController controller;
    LevelConfig levelConfig;
    Image backgroundImage;
    ElementSlot.State slotState;
    InfoPanel infoPanel;
    HudPanel hudPanel;
    ScrollPane scrollPane;
    int cellWidth = 80;
    int cellHeight = 80;
    Group backgroundLayer = new Group();
    Group actorLayer = new Group();
    Group boardGroup3 = new Group();
    Group animLayer = new Group();
    Map<Object, Actor> actorMap = new HashMap<>();
    Array<Actor> activeActors = new Array<>();
    Array<Actor> comboActors = new Array<>();
    Actor dummyActor = new Actor();
    private Array<ElementBase> extraElements = new Array<>();
    Array<ElementFruit> bombFruits = new Array<>();
    Array<BoardCell> cells = new Array<>();
    Array<ElementFruit> fruits = new Array<>();
    Array<ElementFruit> freeFruits = new Array<>();
    int[] fruitCounts = new int[6];
    private Actor[] flowerActors = new Actor[6];

    /**
     * Removes each target whose cells no longer hold any Base element, then flies its actor to the
     * first flower slot and counts it.
     */
    final void collectFallenElements() {
        for (int i = 0; i < levelData.getTrackers().size; i++) {
            TargetTracker goal = levelData.getTrackers().get(i);
            boolean empty = true;
            // The "&& empty" test ends the outer loop once the inner break has found a Base
            // element.
            for (int y = 0; y < goal.getHeight() && empty; y++) {
                for (int x = 0; x < goal.getWidth(); x++) {
                    BoardCell cell = goal.getCell(x, y);
                    if (cell.getElement(ElementLevel.Base) != null) {
                        empty = false;
                        break;
                    }
                }
            }

            if (empty) { // 所有格子都没有基础元素
                levelData.getTrackers().removeIndex(i);
                // Step back one so the tracker that shifted into slot i is not skipped after
                // removeIndex.
                i--;

                // 移除目标
                final Actor goalActor = getActor(goal);
                actorMap.remove(goal);
                // 位置转换
                Vector2 pos = new Vector2(goalActor.getX(), goalActor.getY());
                // Stage coordinates are taken while the actor still has its board parent; after it
                // moves to animLayer these are used as its new position.
                goalActor.getParent().localToStageCoordinates(pos);

                // 添加效果
                Image eff = SceneUtils.createImage("element/texiao-guang.png");
                animLayer.addActor(eff);
                // 1 is Align.center, so the glow spins and fades about its own middle.
                eff.setOrigin(1);
                // 居中
                eff.setPosition(pos.x + goalActor.getWidth() / 2, pos.y + goalActor.getHeight() / 2, 1);
                eff.addAction(sequence(parallel(Actions.rotateBy(360, 1.8f), fadeOut(1.8f)), Actions.removeActor()));

                // 移动到动画层
                animLayer.addActor(goalActor);
                goalActor.setPosition(pos.x, pos.y);
                goalActor.setOrigin(1);

                // Target size and centre come from flowerActors[0]; scx and scy shrink the actor
                // to that slot's size.
                final Actor flowerActor = flowerActors[0];
                final float finalX = flowerActor.getX() + flowerActor.getWidth() / 2;
                final float finalY = flowerActor.getY() + flowerActor.getHeight() / 2;
                final float scx = flowerActor.getWidth() / goalActor.getWidth();
                final float scy = flowerActor.getHeight() / goalActor.getHeight();
                // Timing: 0.2s tilt, two 0.8s wobbles that cancel out (ending at +15 degrees),
                // then a 0.2s fly-in. The count rises only at 2.0s, when the actor reaches the
                // slot.
                goalActor.addAction(sequence( //
                        Actions.rotateBy(15, 0.2f),
                        Actions.repeat(2, sequence(Actions.rotateBy(-30, 0.4f),
                                Actions.rotateBy(30, 0.4f))), //
                        parallel(//
                                moveToAligned(finalX, finalY, Align.center, 0.2f),
                                scaleTo(scx, scy, 0.2f)), //
                        new ActionTask() {
                            @Override
                            public final void execute() {
                                collectedCount++;
                                onGoalCollected();
                            }
                        }, //
                        parallel(//
                                scaleTo(scx * 2, scy * 2, 0.2f), fadeOut(0.2f)), //
                        Actions.removeActor()));
                activeActors.add(goalActor);
                //获得目标时播放音效
                SoundManager.getInstance().playSound("sound/sound.reward.coin.mp3");
            }
        }
    }

    /**
     * Same glow-and-title effect as the win banner, shown after a 0.5s delay. Total run is 0.5 +
     * 0.3 + 0.6 + 0.2 = 1.6s, then it removes itself.
     */
    private void showBanner(String title) {
        Image eff = SceneUtils.createImage("element/texiao-guang.png");
        Group group = new Group();
        eff.setScale(1.5f);
        group.setSize(eff.getWidth(), eff.getHeight());
        group.addActor(eff);
        group.setOrigin(1);
        // Squashing the spinning glow to 10% height turns it into a thin horizontal flare behind
        // the title.
        group.setScaleY(0.1f);
        eff.setOrigin(1);
        eff.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.rotateBy(360, 4f)));

        Group ag = new Group();
        ag.addActor(group);
        group.setPosition(0, 0, 1);
        // 标题图片
        Image winImg = SceneUtils.createImage(title);
        ag.addActor(winImg);
        winImg.setPosition(0, 0, 1);

        animLayer.addActor(ag);
        ag.setPosition(getWidth() / 2, getHeight() / 2);
        ag.setScale(3);
        // Starts fully transparent so nothing shows during the opening delay.
        ag.getColor().a = 0;
        ag.addAction(Actions.sequence(//
                delay(0.5f),
                parallel(scaleTo(1, 1, 0.3f), Actions.fadeIn(0.3f)), //
                delay(0.6f), //
                parallel(scaleTo(2, 2, 0.2f), fadeOut(0.2f)), //
                Actions.removeActor()//
        ));
    }

    private void showWinEffect() {
        // Set first so the rest of the game can see the level is over while the closing rounds
        // still run.
        gameOver = true;
        // 添加效果
        Image eff = SceneUtils.createImage("element/texiao-guang.png");
        Group group = new Group();
        eff.setScale(2);
        group.setSize(eff.getWidth(), eff.getHeight());
        group.addActor(eff);
        group.setOrigin(1);
        group.setScaleY(0.15f);
        eff.setOrigin(1);
        eff.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.rotateBy(360, 4f)));

        Group ag = new Group();
        ag.addActor(group);
        group.setPosition(0, 0, 1);
        // 胜利字样
        Image winImg = SceneUtils.createImage("dialog/shenglizhufu-wenzi.png");
        ag.addActor(winImg);
        winImg.setPosition(0, 0, 1);

        animLayer.addActor(ag);
        ag.setPosition(getWidth() / 2, getHeight() / 2);
        ag.setScale(3);
        ag.getColor().a = 0;
        // Visible for 0.3 + 2 + 0.2 = 2.5s in total.
        ag.addAction(Actions.sequence(//
                parallel(scaleTo(1, 1, 0.3f), Actions.fadeIn(0.3f)),
                delay(2f), //
                parallel(scaleTo(2, 2, 0.2f), fadeOut(0.2f)), //
                Actions.removeActor()//
        ));

        // Pending round actions on dummyActor are dropped before the closing rounds are queued.
        dummyActor.clearActions();

        resetSequences();
        //通关播放音乐
        SoundManager.getInstance().playMusic("sound/music_menu.mp3");
        // The fruit lists are rebuilt before bomb fruits are picked from them, so stale entries
        // are not used.
        collectFruits();

        for (final ElementFruit f : fruits) {
            if (f.getBombType() != FruitBombType.None) {
                bombFruits.add(f);
            }
        }
        addRoundAction(Actions.delay(0.5f), Round.Eliminate);
        addRoundAction(new ActionTask() {
            @Override
            public final void execute() {
                collectFallenElements();
            }
        }, Round.Eliminate);

        addRoundAction(createUpdateAction(), Round.UpdateFruitAndWater);

        addRoundAction(new ActionTask() {
            @Override
            public final void execute() {
                endRound();
            }
        }, Round.UpdateRound);
    }

    /**
     * Phases that addRoundAction files each closing action under.
     */
    enum Round {
        Eliminate, UpdateFruitAndWater, UpdateRound
    }

    /**
     * Adds this game's results to daily missions that are still UNFINISHED. Progress accumulates
     * across games and stops once FINISHED.
     */
    final void updateDailyMissions() {
        for (MissionStatus status : GameData.getInstance().getDailyMissionRecords().values()) {
            MissionConfig mc = ConfigManager.getInstance().get(MissionConfig.class, status.getMissionId());
            if (status.getRewardState() == ImagePaths.UNFINISHED) { // 初始状态才更改
                if (mc.getType() == MissionType.Golden) { // 收集金币
                    // Gold missions gain progress only in Golden levels.
                    if (levelConfig.getType() == LevelType.Golden) {
                        status.setCurrentValue(status.getCurrentValue() + collectedCount);
                        if (status.getCurrentValue() >= mc.getRequirement()) {
                            status.setRewardState(ImagePaths.FINISHED);
                        }
                    }
                } else if (mc.getType() == MissionType.Fruit) {
                    int type = mc.getParam();
                    // The mission param is 1-based: param 1 reads fruitCounts[0]. It must lie in
                    // 1..6 to fit the array.
                    status.setCurrentValue(fruitCounts[type - 1] + status.getCurrentValue());
                    if (status.getCurrentValue() >= mc.getRequirement()) {
                        status.setRewardState(ImagePaths.FINISHED);
                    }
                }
            }
        }

    }

    /**
     * The effect is centred on the cell, drifts down 50px over 0.5s, plays once and removes itself
     * when done.
     */
    private FrameAnimatedActor createEffect(String path, int frames, int pps, BoardCell pos) {
        final FrameAnimatedActor fa = ConfigParser.createAnimation(path, 8, pps, 0.03f);
        fa.setOrigin(1);
        fa.setPosition(pos.getX() + cellWidth / 2, pos.getY() + cellHeight / 2, 1);
        boardGroup3.addActor(fa);
        fa.setRemoveOnFinish(true);
        fa.setLoop(false);
        fa.addAction(Actions.moveBy(0, -50, 0.5f));
        return fa;
    }

    /**
     * Lists are cleared first because each call rebuilds them from the Land level of every cell.
     */
    final void collectFruits() {
        freeFruits.clear();
        fruits.clear();
        for (BoardCell cell : cells) {
            ElementBase element = cell.getElement(ElementLevel.Land);
            if (element instanceof ElementFruit && !(element instanceof ElementSpecialFruit)) {
                ElementFruit fruit = (ElementFruit) element;
                FruitView view = (FruitView) findOrCreateActor(fruit);
                // 只有不是炸弹的水果才加入可收集列表
                if (fruit.getBombType() == FruitBombType.None && view.getBombType() == FruitBombType.None) {
                    freeFruits.add((ElementFruit) element);
                }
                fruits.add((ElementFruit) element);
            }
        }
    }

    /**
     * 创建炸弹的光束效果
     */
    private Group createBlastLight(BoardCell cell) {
        Image img = SceneUtils.createImage("element/blastLight.png");
        Group g = new Group();

        //根据格子的大小设定光束的大小
        img.setSize(cellWidth, cellHeight);
        g.addActor(img);
        // 8 is Align.left, so the beam scales out from the cell centre along +x. Rotating the
        // group turns the beam.
        img.setOrigin(8);
        img.setPosition(0, 0, 8);
        img.setScale(0);
        img.addAction(sequence(scaleTo(0.5f, 3, 0.15f), //
                scaleTo(8, 1, 0.05f), //
                parallel(fadeOut(0.4f), scaleTo(8, 2, 0.4f)), //
                Actions.removeActor()));

        for (int i = 0; i < 5; i++) {
            Image img2 = SceneUtils.createImage("element/jineng-guangxiao.png");
            g.addActor(img2);
            img2.setPosition(0, 0, 1);
            // cellWidth / 2 is integer division. With 80px cells the particles end at x = 200,
            // 246.4, 278.8 and onward for i = 0, 1, 2.
            float x = (float) ((cellWidth / 2 + cellWidth * (i + 2)) * Math.pow(0.88f, i));
            float time = 0.5f - i * 0.08f;
            float scale = (float) (0.4f * Math.pow(0.9f, i));
            img2.setOrigin(1);
            img2.setScale(scale, scale * 2);
            SequenceAction sa = sequence(parallel(//
                    moveToAligned(x, 0, Align.center, time, Interpolation.circleOut), //
                    sequence(delay(0.5f - time), //
                            parallel(fadeOut(0.3f), Actions.scaleBy(2, 2, 0.3f)))));
            img2.addAction(sa);
            // The last particle also removes the whole group. By then the 0.6s beam has already
            // ended.
            if (i == 4) {
                sa.addAction(new ActionTask() {
                    @Override
                    public final void execute() {
                        g.remove();
                    }
                });
            } else {
                sa.addAction(Actions.removeActor());
            }
        }
        boardGroup3.addActor(g);
        // The group has zero size and its origin at (0,0), so it sits at the cell centre and
        // rotates about it.
        g.setPosition(cell.getX() + cellWidth / 2, cell.getY() + cellHeight / 2, Align.left);
        return g;
    }

    /**
     * Builds a wave that clears up to getBlastRange cells outward in one direction, one step every
     * 0.04s.
     */
    private SequenceAction createChainAction(Direction direction, BoardCell cell) {
        SequenceAction action = new SequenceAction();
        int total = EliminateRules.getBlastRange(cell);
        for (int i = 1; i <= total; i++) {
            final BoardCell cell1 = cell.getNeighbor(direction, i);

            // Tested when the chain is built. eliminateCell tests again when it runs, since the
            // board may have changed.
            if (EliminateRules.canEliminate(cell1, false)) {
                action.addAction(new ActionTask() {
                    @Override
                    public final void execute() {
                        eliminateCell(cell1);
                    }
                });

            }

            //非最后一个格子，则加入延迟
            if (i < total) {
                action.addAction(delay(0.04f));
            }
        }
        return action;
    }

    private void explodeFruitBomb(final BoardCell cell, final FruitBombType type) {
        final Actor dummy = new Actor();
        ParallelAction parallelAction = new ParallelAction();

        Image img = SceneUtils.createImage("element/guanghuan-3.png");
        boardGroup3.addActor(img);
        img.setPosition(cell.getX() + cellWidth / 2, cell.getY() + cellHeight / 2, 1);
        img.setOrigin(1);
        img.setScale(1);
        img.addAction(sequence(//
                new ActionTask() {
                    @Override
                    public final void execute() {
                    }
                },
                parallel(sequence(delay(0.05f), fadeOut(0.15f)), scaleTo(3, 3, 0.2f, Interpolation.sineOut)),
                Actions.removeActor()));
        // The first switch draws the beams and the second queues the matching eliminations. Both
        // must handle the same cases.
        switch (type) {
            case None:
                break;
            case Vertical:
                createBlastLight(cell).setRotation(90);
                createBlastLight(cell).setRotation(-90);
                break;
            case Horizon:
                createBlastLight(cell);
                createBlastLight(cell).setRotation(180);
                break;
            case Cross:
                createBlastLight(cell).setRotation(90);
                createBlastLight(cell).setRotation(-90);
                createBlastLight(cell);
                createBlastLight(cell).setRotation(180);
                break;
            default:
                createBlastLight(cell).setRotation(90);
                createBlastLight(cell).setRotation(-90);
                createBlastLight(cell);
                createBlastLight(cell).setRotation(180);
                createBlastLight(cell).setRotation(45);
                createBlastLight(cell).setRotation(-45);
                createBlastLight(cell).setRotation(135);
                createBlastLight(cell).setRotation(-135);
                break;
        }

        switch (type) {
            case None:
                break;
            case Vertical:
                parallelAction.addAction(createChainAction(Direction.Up, cell));
                parallelAction.addAction(createChainAction(Direction.Down, cell));
                break;
            case Horizon:
                parallelAction.addAction(createChainAction(Direction.Left, cell));
                parallelAction.addAction(createChainAction(Direction.Right, cell));
                break;
            case Cross:
                parallelAction.addAction(createChainAction(Direction.Up, cell));
                parallelAction.addAction(createChainAction(Direction.Down, cell));
                parallelAction.addAction(createChainAction(Direction.Left, cell));
                parallelAction.addAction(createChainAction(Direction.Right, cell));
                break;
            default:
                for (Direction direction : Direction.values()) {
                    parallelAction.addAction(createChainAction(direction, cell));
                }
                break;
        }
        // dummy stays in comboActors and activeActors until every chain has finished. For None the
        // parallel is empty and it leaves at once.
        dummy.addAction(sequence(parallelAction, new ActionTask() {
            @Override
            public final void execute() {
                comboActors.removeValue(dummy, true);
                activeActors.removeValue(dummy, true);
            }
        }, Actions.removeActor()));
        comboActors.add(dummy);
        activeActors.add(dummy);
        boardGroup3.addActor(dummy);
    }

    private void eliminateCell(BoardCell cell) {
        // Only the Land element is handled here. Caged fruits and special fruits are left in
        // place.
        if (EliminateRules.canEliminate(cell, false)) {

            // 处理格子上的地面元素
            ElementBase ele1 = cell.getElement(ElementLevel.Land);
            if (ele1 != null) {
                // An extra element is taken off its list and reset before its kind-specific
                // handling below.
                if (extraElements.contains(ele1, true)) {
                    extraElements.removeValue(ele1, true);
                    resetElement(ele1, false);
                }
                if (ele1 instanceof ElementFruit) {
                    ElementFruit fruit = (ElementFruit) ele1;
                    if (fruit.getCageType() != ElementFruit.CageType.Cage && !(ele1 instanceof ElementSpecialFruit)) {
                        eliminateFruit(fruit);
                    }
                } else if (ele1 instanceof GroundElement) {//表演消融冰棍

                    breakIceStick((GroundElement) ele1);

               } else if (ele1 instanceof LockedElement) {
                    killMushroom((LockedElement) ele1);
                } else if (ele1 instanceof BreakableElement) {
                    final BreakableElement barrier = (BreakableElement) ele1;

                    // 添加动画
                    SoundManager.getInstance().playSound("sound/sound.ice.crush.mp3");
                    FrameAnimatedActor fa = createEffect("element/shitou-posuidonghua.png", 8, 1, barrier.getCell()); //
                    fa.setScale(1.5f);

                    // 移除元素
                    removeElement(barrier);
                    // The map entry is dropped after removeElement so the actor is not looked up
                    // again.
                    actorMap.remove(barrier);
                }
            }
        }
    }

    /**
     * Each hit costs one life. At 0 the element is removed; otherwise its actor is rebuilt.
     */
    private void breakIceStick(GroundElement barrier) {
        FrameAnimatedActor fa = createEffect("element/binggan-texiao.png", 8, 1, barrier.getCell()); //
        fa.setScale(1.5f);

        barrier.setLife(barrier.getLife() - 1);
        if (barrier.getLife() == 0) { // 移除元素
            removeElement(barrier);
        } else { // 更换actor
            // The old actor and its map entry go first, so createElementActor makes a fresh actor
            // for the new life.
            getActor(barrier).remove();
            actorMap.remove(barrier);
            // 刷新actor
            createElementActor(barrier.getCell(), ElementLevel.Land, actorLayer);
        }

        //播放清除冰棍音效
        SoundManager.getInstance().playSound("sound/sound_clear_lock.mp3");
    }

    /**
     * Plays the mushroom being knocked off the board, then updates the hit flag and achievements.
     */
    private void killMushroom(LockedElement ele) {
        MushroomView view = ((MushroomView) findOrCreateActor(ele));
        view.getShadow().setVisible(false);

        //播放蘑菇消融音效
        SoundManager.getInstance().playSound("sound/notswap.mp3");


        // The actor is fetched before removeElement and moved to boardGroup3, so the fall can play
        // after the element is gone.
        Group group = (Group) getActor(ele);
        removeElement(ele);
        boardGroup3.addActor(group);
        // Transform must be on for the group's rotation to be drawn.
        group.setTransform(true);
        float rx = MathUtils.random(-40, 40);
        group.setOrigin(1);
        // Jumps 130–300px up, then falls by the layer's height. The same random rx is used in both
        // phases, so the sideways drift doubles.
        group.addAction(sequence(//
                parallel(Actions.moveBy(rx, MathUtils.random(130, 300), 0.5f, Interpolation.circleOut), //
                        rotateTo(MathUtils.random(-360, 360), 0.5f)), //
                parallel(Actions.moveBy(rx, -getHeight(), 0.7f, Interpolation.circleIn), //
                        sequence(delay(0.7f), fadeOut(0.3f))), //
                Actions.removeActor()));


        // Only the first mushroom hit in a level ends the round. Later hits just play the effect.
        if (!levelData.isMushroomHit()) {
            levelData.setMushroomHit(true);
            endRound();
        }

        // All three counters rise by one for every mushroom killed.
        Achieves.achievement_kill_10_mushrooms.increaseAchieve(1);//每消灭10个蘑菇
        Achieves.achievement_kill_100_mushrooms.increaseAchieve(1);//每消灭100个蘑菇
        Achieves.Achievement_goodbyemushrooms.increaseAchieve(1);//每消灭1个蘑菇

    }
}
