package com.lanrario.game.fp.layers;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.lanrario.fruitparty.achieve.FruitView;
import com.lanrario.fruitparty.achieve.GameController;
import com.lanrario.fruitparty.achieve.LayerListener;
import com.lanrario.g.fp.config.LevelConfig;
import com.lanrario.g.fp.data.Achieves;
import com.lanrario.g.fp.data.Direction;
import com.lanrario.g.fp.data.ElementLevel;
import com.lanrario.g.fp.data.FruitBombType;
import com.lanrario.g.fp.data.ImagePaths;
import com.lanrario.g.fp.data.LevelType;
import com.lanrario.g.fp.data.element.BoardCell;
import com.lanrario.g.fp.data.element.ElementBase;
import com.lanrario.g.fp.data.element.ElementBoard;
import com.lanrario.g.fp.data.element.ElementSlot;
import com.lanrario.g.fp.data.element.TargetTracker;
import com.lanrario.g.fp.data.element.ts.ElementFruit;
import com.lanrario.g.fp.data.element.ts.FallingItem;
import com.lanrario.g.fp.data.element.ts.GroundCover;
import com.lanrario.g.fp.data.element.ts.GroundElement;
import com.lanrario.g.fp.data.element.ts.KeyFruit;
import com.lanrario.g.fp.state.GameData;
import com.lanrario.g.fp.state.GameState;
import p.sunmes.les.action.ActionTask;
import p.sunmes.les.actor.anim.FrameAnimatedActor;
import p.sunmes.les.audio.SoundManager;
import p.sunmes.les.scene.MathUtil;
import p.sunmes.les.scene.SceneUtils;

import java.util.HashMap;
import java.util.Map;

public final class GameLayer extends Group {
    int collectedCount;
    boolean gameOver;
    /**
     * Indexed by fruit type minus one, so fruit types run from 1 to 6.
     */
    int[] fruitCounts = new int[6];
    int[] targetCounts = new int[6];
    private boolean[] fruitEnabled = new boolean[6];
    private Actor[] flowerActors = new Actor[6];
    String debugState = "";
    GameController elementLayer;
    TargetTracker board;
    ElementBoard levelData;
    LevelConfig levelConfig;
    Image background;
    ElementSlot.Match currentItem;
    LayerListener layerListener;
    ScrollPane scrollPane;
    int cellWidth = 80;
    int cellHeight = 80;
    private Group boardGroup = new Group();
    Group boardGroup2 = new Group();
    Group frontGroup = new Group();
    private Group hudLayer = new Group();
    Group overlayGroup = new Group();
    Group boardGroup3 = new Group();
    Group animLayer = new Group();
    Map<Object, Actor> actorMap = new HashMap<>();
    Array<Actor> activeActors = new Array<>();
    Array<Actor> comboActors = new Array<>();
    Array<Group> groupList = new Array<>();
    Actor dummyActor = new Actor();
    int offsetX;
    int offsetY;
    int comboCount2;
    private float minX;
    private float maxX;
    private float minY;
    private float maxY;
    private Array<FallingItem> cageElements = new Array<>();
    private Array<ElementFruit> coverFruits = new Array<>();
    Array<Image> fruitImages = new Array<>();
    private Array<KeyFruit> cages = new Array<>();
    private FrameBuffer frameBuffer1;
    private FrameBuffer bombBuffer;
    private FrameBuffer crossBuffer;
    private FrameBuffer frameBuffer4;

    /**
     * This does nothing for key fruits, fruits with no cell, or fruits without a mapped actor.
     * Frozen fruits only thaw. Covered fruits lose one layer per call. Caged fruits are removed
     * only while the cages list is non-empty.
     */
    final void eliminateFruit(ElementFruit element) {
        if (!(element instanceof KeyFruit) && element.getCell() != null && actorMap.containsKey(element)) {
            int score = 10;// 普通得分
            boolean bombRemove = false;
            FruitView fruitView = (FruitView) findOrCreateActor(element);
            BoardCell cell = element.getCell();
            if (fruitView.getBombType() != FruitBombType.None) {
                if (fruitView.getBombType() == FruitBombType.Cross) {
                    score = 200;
                } else if (fruitView.getBombType() == FruitBombType.UnionJack) {
                    score = 400;
                } else {
                    score = 100;
                }
                bombRemove = true;
                // This explodes with the bomb type read before it is cleared below. Bomb scores
                // are 100, 200 and 400, and a plain fruit scores 10.
                explodeFruitBomb(cell, fruitView.getBombType());
            }

            element.setBombType(FruitBombType.None);
            fruitView.clearBomb();
            fruitView.setBombType(element.getBombType());
            FrameAnimatedActor effect = null;
            if (element.getCageType() == ElementFruit.CageType.Cage) {
                // With no cage entries left, the fruit is only hit and stays on the board.
                if (cages.size == 0) {
                    fruitView.hit();
                    return;
                }
                cages.removeIndex(0);
                effect = createEffect("element/suo-donghua.png", 8, 1, cell);
            } else {
                if (element.isFrozen()) {
                    fruitView.hit();
                    element.setCageType(ElementFruit.CageType.None);
                    fruitView.unfreeze();
                    createEffect("element/zalan-posuidonghua.png", 8, 1, cell);
                    SoundManager.get().play("sound/sound.magic.frozen.mp3");
                    return;
                } else if (element.getCageType() == ElementFruit.CageType.Cover) {
                    fruitView.hit();
                    element.setCoverCount(fruitView.getCoverCount());
                    // The fruit stays until its last cover layer is gone. In Destroy levels, each
                    // fully uncovered fruit counts toward collectedCount.
                    if (fruitView.getCoverCount() > 0) {
                        return;
                    } else {
                        coverFruits.removeValue(element, true);
                        fruitView.removeCover();
                    }
                    if (levelConfig.getType() == LevelType.Destroy) {
                        this.collectedCount++;
                    }
                }
            }
            // 检查上层
            ElementBase top = cell.getElement(ElementLevel.BaseUp);
            if (top != null) {
                if (top instanceof GroundCover) {
                    GroundCover coinFly = (GroundCover) top;
                    // One ground cover layer is peeled per elimination, and the element is removed
                    // when it reaches 0. The effect plays either way.
                    coinFly.setLayers(coinFly.getLayers() - 1);
                    if (coinFly.getLayers() == 0) {
                        removeElement(coinFly);
                    }

                    if (levelConfig.getType() == LevelType.Collect) {
                        createEffect("element/litukuai-2-posuidonghua.png", 8, 1, cell).setScale(1.5f);
                    } else {
                        createEffect("element/green1-posuidonghua.png", 8, 1, cell).setScale(1.5f);
                    }
                }
            } else {
                final ElementBase base = cell.getElement(ElementLevel.Base);
                if (base != null && base instanceof GroundElement) {
                    Actor actor = getActor(base.getCell());
                    actor.setVisible(true);
                    removeElement(base);

                    if (levelConfig.getType() == LevelType.Collect) {
                        this.collectedCount++;
                        createEffect("element/litukuai-1-posuidonghua.png", 8, 1, cell).setScale(1.5f);
                    } else {
                        createEffect("element/green1-posuidonghua.png", 8, 1, cell).setScale(1.5f);
                    }
                }
            }
            // 匹配计数
            if (levelConfig.getType() == LevelType.Fruits
                    && this.fruitEnabled[element.getFruitType() - 1]
                    && fruitCounts[element.getFruitType() - 1] < targetCounts[element.getFruitType() - 1]) {

                Image flyImage = SceneUtils.createImage(ImagePaths.fruitIcon(element.getFruitType()));
                Vector2 vector2 = new Vector2(fruitView.getX(), fruitView.getY());
                // This is converted to stage space and used directly as the position inside
                // animLayer.
                fruitView.getParent().localToStageCoordinates(vector2);
                animLayer.addActor(flyImage);
                flyImage.setPosition(vector2.x, vector2.y);

                flyImage.setOrigin(Align.bottom);
                Actor flowerActor = this.flowerActors[element.getFruitType() - 1];
                final float x = flowerActor.getX() + flowerActor.getWidth() / 2;
                final float y = flowerActor.getY() + flowerActor.getHeight() / 2;

                final int j = element.getFruitType();
                flyImage.addAction(Actions.sequence(
                        Actions.scaleTo(1.2f, 0.8f, 0.1f),
                        Actions.scaleTo(0.9f, 1.1f, 0.1f),
                        Actions.scaleTo(1f, 1f, 0.05f),
                        Actions.moveToAligned(x, y, Align.center, 0.2f),
                        new ActionTask() {
                            @Override
                            public void run() {
                                // The target count rises only when the icon lands. The check
                                // before the flight therefore sees only landed icons, not ones
                                // still in the air.
                                fruitCounts[j - 1]++;
                                // Here target is the flying image this action runs on. Removing it
                                // from comboActors lets the wait after the Eliminate sequence move
                                // on.
                                target.setOrigin(Align.center);
                                comboActors.removeValue(target, true);
                            }
                        },
                        Actions.parallel(Actions.fadeOut(0.2f), Actions.scaleTo(2, 2, 0.2f)),
                        Actions.removeActor()
                ));
                activeActors.add(flyImage);
                comboActors.add(flyImage);

                if (bombRemove)
                    SoundManager.get().play("sound/sound.booster.removeone.mp3");// bomb
                else
                    SoundManager.get().play("sound/sound.step.to.line.mp3");// no-bomb
            } else {
                // 普通粒子效果
                createEffect(ImagePaths.fruitEffect(element.getFruitType()), 8, 2, cell);
                // Outside the flying-icon case, the count rises at once, even when it is already
                // at or above the target.
                fruitCounts[element.getFruitType() - 1]++;

                if (bombRemove)
                    SoundManager.get().play("sound/sound.booster.removeone.mp3");// bomb
                else
                    SoundManager.get().play("sound/sound_clear_box.mp3");// no-bomb
            }
            GameState.levelCount += score;
            // 显示飘字
            FrameBuffer buff = frameBuffer1;
            // The score value doubles as the key for the prebuilt score sprite, so changing a bomb
            // score above also means changing these cases.
            if (score == 100) {
                buff = bombBuffer;
            } else if (score == 200) {
                buff = crossBuffer;
            } else if (score == 400) {
                buff = frameBuffer4;
            }
            // Frame buffer textures are stored upside down, so the region starts at the top row
            // and uses a negative height to flip the image back upright.
            Image scoreImg = new Image(new TextureRegion(buff.getColorBufferTexture(), 0, buff.getHeight(), buff.getWidth(), -buff.getHeight()));
            scoreImg.setPosition(cell.getX() + cellWidth / 2, cell.getY() + cellHeight / 2, Align.center);
            scoreImg.setOrigin(Align.center);
            boardGroup3.addActor(scoreImg);
            scoreImg.setScale(0f);
            scoreImg.addAction(Actions.sequence(
                    Actions.scaleTo(0.5f, 1.5f, 0.15f),
                    Actions.scaleTo(1.3f, 0.7f, 0.1f),
                    Actions.scaleTo(1f, 1f, 0.05f),
                    Actions.delay(0.2f),
                    Actions.fadeOut(0.2f),
                    Actions.removeActor()
            ));
            if (effect != null) {
                effect.setZIndex(100);
                effect.setScale(2);
            }
            // This runs before the cage check below. That check still sees Cage, because the cage
            // branch never changes the cage type.
            removeElement(element);

            // 特殊处理笼子
            if (element.getCageType() == ElementFruit.CageType.Cage) {
                fruitView.unlockCage();
                if (levelConfig.getType() == LevelType.UnLock) {
                    this.collectedCount++;
                }
            }
        }
    }

    /**
     * The element must have a mapped actor. A live fruit's bomb actor is removed separately before
     * the element's actor goes.
     */
    private void removeElement(ElementBase element) {
        if (element.isActive() && element instanceof ElementFruit) {
            FruitView actor = (FruitView) findOrCreateActor(element);
            if (actor.getBombActor() != null) {
                actor.getBombActor().remove();
            }
        }
        element.destroy();

        Actor actor = getActor(element);
        actor.remove();
        actorMap.remove(element);
    }

    /**
     * This never creates anything. It returns the first child of the mapped Group, so the mapped
     * actor must be a Group with at least one child.
     */
    private Actor findOrCreateActor(Object o) {
        Group actor = (Group) getActor(o);
        return actor.getChildren().get(0);
    }

    /**
     * None becomes Horizon when random returns 1, otherwise Vertical. A bomb type ordered before
     * Cross upgrades to Cross, and Cross or later becomes UnionJack, so this relies on the enum
     * order.
     */
    private static FruitBombType randomBombType(FruitBombType type) {
        FruitBombType randomType;
        if (type == FruitBombType.None) {
            randomType = MathUtil.random(1, 2) == 1 ? FruitBombType.Horizon : FruitBombType.Vertical;
        } else {
            randomType = type.ordinal() < FruitBombType.Cross.ordinal() ? FruitBombType.Cross : FruitBombType.UnionJack;
        }
        return randomType;
    }

    protected final void playFruitEffect(ElementFruit element) {

        final Image comboHorGlow = SceneUtils.createImage("element/jineng-guangxiao.png");
        boardGroup3.addActor(comboHorGlow);
        comboHorGlow.setOrigin(Align.center);
        comboHorGlow.addAction(Actions.sequence(
                Actions.delay(0.1f),
                Actions.parallel(Actions.scaleTo(6, 6, 0.5f), Actions.fadeOut(0.5f)),
                Actions.removeActor()
        ));
        comboHorGlow.setPosition(element.getCell().getX() + cellWidth / 2, element.getCell().getY() + cellHeight / 2, Align.center);

        final Image comboGlow = SceneUtils.createImage("element/texiao-shuiguo.png");
        boardGroup3.addActor(comboGlow);
        comboGlow.setOrigin(Align.center);
        comboGlow.addAction(Actions.sequence(
                Actions.parallel(Actions.scaleTo(6, 6, 0.5f), Actions.fadeOut(0.5f)),
                Actions.removeActor()
        ));
        comboGlow.setPosition(element.getCell().getX() + cellWidth / 2, element.getCell().getY() + cellHeight / 2, Align.center);

        FruitView fruitView = (FruitView) findOrCreateActor(element);
        fruitView.highlight();

        fruitView.getImage().setOrigin(Align.center);
        // combo效果
        fruitView.getImage().addAction(Actions.sequence(
                Actions.scaleTo(1.15f, 1.15f, 0.2f),
                Actions.scaleTo(1f, 1f, 0.1f)
        ));

        // A bomb spot preset on the current match for this cell wins over a random upgrade. That
        // path returns early, so the progress sound does not play.
        if (this.currentItem != null && this.currentItem.bombSpots.size > 0) {
            for (int i = 0; i < this.currentItem.bombSpots.size; i++) {
                ElementSlot.BombSpot ie = this.currentItem.bombSpots.get(i);
                if (ie.cell == element.getCell()) {
                    element.setBombType(ie.bombType);
                    fruitView.setBombType(element.getBombType());
                    // 立即刷新炸弹显示
                    fruitView.getBombActor().act(0);
                    return;
                }
            }
        }

        // 炸弹水果转图形
        element.setBombType(randomBombType(element.getBombType()));
        fruitView.setBombType(element.getBombType());
        // 立即刷新炸弹显示
        fruitView.getBombActor().act(0);
        SoundManager.get().play("sound/sound_progress_star.mp3");
    }

    /**
     * While fruits or water are still moving, this queues a poll that reruns the whole step once
     * water is done. comboCount2 counts these retries.
     */
    private void runRoundActions(final boolean cageOnly) {
        levelData.updateFruits();
        levelData.updateWater();
        if (!levelData.isFruitsDone() || !levelData.isWaterDone()) {
            this.debugState = "fruit & water action not Done. T:" + this.comboCount2++;
            boolean virtual = ImagePaths.virtual;
            addRoundAction(new Action() {
                @Override
                public boolean act(float delta) {
                    if (isWaterDone()) {
                        runRoundActions(cageOnly);
                        return true;
                    }
                    return false;
                }
            }, Round.UpdateFruitAndWater);
        }
        refreshScore();

        // Only with cageOnly does the round also finish the water phase and wait for groupList to
        // empty.
        if (cageOnly) {
            addRoundAction(new Action() {
                @Override
                public boolean act(float delta) {
                    if (!isWaterDone())
                        return false;
                    finishWaterPhase();
                    return true;
                }
            }, Round.UpdateFruitAndWater);
            addRoundAction(new Action() {
                @Override
                public boolean act(float delta) {
                    return groupList.size == 0;
                }
            }, Round.UpdateRound);

        }
    }

    /**
     * After this, new actions go into fresh sequences that a chain already on dummyActor does not
     * hold. Callers must clear dummyActor and re-add actions, as the flower branch below does.
     */
    final void resetSequences() {
        eliminateSequence = new SequenceAction();
        fruitWaterSequence = new SequenceAction();
        mainSequence = new SequenceAction();
    }

    private SequenceAction eliminateSequence = new SequenceAction();
    private SequenceAction fruitWaterSequence = new SequenceAction();
    SequenceAction mainSequence = new SequenceAction();

    /**
     * Queues an action into the sequence chosen by type. The chain runs Eliminate, then waits for
     * comboActors to empty plus 0.1 s, then UpdateFruitAndWater, then the update step, then
     * UpdateRound, then waits for active actors and water before ending the round. It is built
     * only while dummyActor is idle. Later calls append to the sequences the running chain already
     * holds.
     */
    private void addRoundAction(Action action, Round type) {
        switch (type) {
            case Eliminate:
                eliminateSequence.addAction(action);
                break;
            case UpdateFruitAndWater:
                fruitWaterSequence.addAction(action);
                break;
            case UpdateRound:
                mainSequence.addAction(action);
                break;
        }

        if (dummyActor.getActions().size != 0) {
            return;
        }

        dummyActor.addAction(Actions.sequence(
                new ActionTask() {
                    @Override
                    public void run() {
                        debugState = "EliminateRound";
                        logDebugState();
                    }
                },
                eliminateSequence,
                new Action() {
                    // The 0.1 s is not reset when comboActors refills, so it counts total idle
                    // time, which need not be one unbroken stretch.
                    private float remaining = 0.1f;

                    @Override
                    public boolean act(float delta) {
                        if (comboActors.size == 0) {
                            remaining -= delta;
                            if (remaining > 0) {
                                return false;
                            }
                        } else {
                            return false;
                        }
                        debugState = "UpdateFruitAndWater";
                        logDebugState();
                        return true;
                    }
                },
                fruitWaterSequence,
                new Action() {
                    @Override
                    public boolean act(float delta) {

                        if (elementLayer != null) {
                            elementLayer.update();
                        }

                        // Each queued item is watered once. Its count feeds the achievements and
                        // leaderboard, and then the data is saved.
                        if (cageElements.size > 0) {
                            for (FallingItem e : cageElements) {
                                waterFlower(e);
                            }
                            int size = cageElements.size;
                            cageElements.clear();

                            Achieves.achievement_water_10_flowers.increaseAchieve(size);
                            Achieves.achievement_water_100_flowers.increaseAchieve(size);
                            Achieves.Achievement_water_them_all.increaseAchieve(size);
                            Achieves.Leaderboard_water_flowers.leaderboardIncreaseAndSubmit(size);

                            GameData.save();
                            // Keeps the pending UpdateRound actions, then drops the running chain
                            // and builds a new one. The update action runs first and the old main
                            // sequence follows it.
                            SequenceAction action = mainSequence;
                            resetSequences();

                            dummyActor.clearActions();

                            addRoundAction(createUpdateAction(), Round.UpdateFruitAndWater);
                            addRoundAction(action, Round.UpdateRound);
                        } else {
                            clearWaterState();
                        }
                        debugState = "UpdateRound";
                        logDebugState();
                        return true;
                    }
                },
                mainSequence,
                new Action() {
                    @Override
                    public boolean act(float delta) {
                        // The round ends only with no active actors left and water done.
                        return activeActors.size > 0 ? false : isWaterDone();
                    }
                },
                new ActionTask() {
                    @Override
                    public void run() {
                        resetSequences();
                        finishRound();
                        if (!gameOver) {
                            onRoundEnd();
                        }
                        // This fires only when moves is exactly 5. The background slides left by
                        // its width, holds for 2 s, and then moves back.
                        if (!gameOver && GameState.moves == 5) {
                            background.addAction(Actions.sequence(Actions.moveBy(-background.getWidth(), 0, 0.2f), Actions.delay(2f), Actions.moveTo(getWidth(), getHeight() / 2, 0.2f)));
                            SoundManager.get().play("sound/sound_time_out.mp3");
                        }
                        debugState = "RoundEND";
                        logDebugState();
                    }
                }
        ));
    }

    /**
     * This reorders ground-level (Land) z-indices in scan order, so later cells draw on top. The
     * outer loop runs over getRows() and passes its index as the second getCell argument. Null and
     * empty cells are skipped without using an index.
     */
    private void refreshScore() {
        Actor bottomActor;
        // 按行列顺序重排地面元素的层级
        int zIndex = 0;
        for (int col = 0; col < this.board.getRows(); col++) {
            for (int row = 0; row < this.board.getColumns(); row++) {
                BoardCell cell = this.board.getCell(row, col);
                if (cell != null && !cell.isEmpty()) {
                    ElementBase base = cell.getElement(ElementLevel.Land);
                    if (base != null && (bottomActor = this.getActor(base)) != null) {
                        bottomActor.setZIndex(zIndex++);
                    }
                }
            }
        }
    }

    private void layoutBoard(TargetTracker board, boolean resetPos) {
        // The board group's stage position is captured before resizing, so it can be put back
        // after the scroll pane lays out again.
        Vector2 vector2 = new Vector2(boardGroup2.getX(), boardGroup2.getY());
        boardGroup2.getParent().localToStageCoordinates(vector2);

        // The width is padded by offsetX on each side. For example, 9 columns at 80 with offsetX
        // 20 gives 9*80+40 = 760.
        boardGroup.setWidth(board.getColumns() * cellWidth + (offsetX << 1));
        boardGroup.setHeight(board.getRows() * cellHeight + (offsetY << 1));
        scrollPane.setSize(boardGroup.getWidth(), boardGroup.getHeight());

        // layout
        this.scrollPane.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        this.scrollPane.layout();

        // The bounds extend one cell past the left, bottom and top of the scroll pane, but not
        // past the right.
        this.minX = scrollPane.getX() - cellWidth;
        this.maxX = scrollPane.getX() + scrollPane.getWidth();
        this.minY = scrollPane.getY() - cellHeight;
        this.maxY = scrollPane.getY() + scrollPane.getHeight() + cellHeight;

        if (resetPos) {
            this.scrollPane.updateVisualScroll();
            boardGroup2.getParent().stageToLocalCoordinates(vector2);
            boardGroup2.setPosition(vector2.x, vector2.y);
        }
    }

    /**
     * This is a flood fill over same-type neighbors. Cells are removed from the cells array as
     * they are taken, so none is visited twice. Every cell in the array must hold an ElementFruit
     * on the Land level, and the start cell is not added to result.
     */
    private void collectConnectedFruits(ElementFruit element, Array<BoardCell> cells, Array<BoardCell> result) {
        BoardCell cell = element.getCell();
        for (Direction dir : Direction.values()) {
            BoardCell neighbor = cell.getNeighbor(dir);
            if (cells.contains(neighbor, true)) {
                ElementFruit neighborFruit = (ElementFruit) neighbor.getElement(ElementLevel.Land);
                if (neighborFruit.getFruitType() == element.getFruitType()) {
                    cells.removeValue(neighbor, true);
                    result.add(neighbor);
                    collectConnectedFruits(neighborFruit, cells, result);
                }
            }
        }
    }


    /**
     * This is a depth-first search for a path of 3 cells in cells3, backtracking when a branch
     * comes up short. Fruits in the fruits array link only if their type matches fruitId. Other
     * cells from the cells array link regardless of type. The search stops as soon as the path
     * reaches 3 cells.
     */
    private void findFruitChain(BoardCell target, Array<BoardCell> cells, Array<ElementFruit> fruits, Array<BoardCell> cells3, int fruitId) {
        Direction[] values = Direction.values();
        for (Direction dir : values) {
            BoardCell neighbor = target.getNeighbor(dir);
            if (cells3.contains(neighbor, true)) {
                continue;
            }
            // cells having fruits
            if (cells.contains(neighbor, true)) {
                ElementFruit neighborFruit = (ElementFruit) neighbor.getElement(ElementLevel.Land);
                if (fruits.contains(neighborFruit, true)) {
                    // 同类食物连接
                    boolean allowLink = neighborFruit.getFruitType() == fruitId;
                    if (allowLink) {
                        cells3.add(neighbor);
                        if (cells3.size >= 3) {
                            return;
                        }
                        findFruitChain(neighbor, cells, fruits, cells3, fruitId);
                        if (cells3.size >= 3) {
                            return;
                        } else {
                            cells3.removeIndex(cells3.size - 1);
                        }
                    }

                } else {
                    cells3.add(neighbor);
                    if (cells3.size >= 3) {
                        return;
                    }
                    findFruitChain(neighbor, cells, fruits, cells3, fruitId);
                    if (cells3.size >= 3) {
                        return;
                    } else {
                        cells3.removeIndex(cells3.size - 1);
                    }
                }
            }
        }
    }

    private void drawLink(ElementFruit element, ElementFruit neighborFruit) {
        BoardCell scrBoardCell = element.getCell();
        BoardCell ends = neighborFruit.getCell();

        Image linkLine = SceneUtils.createImage("dialog/lianjiexian.png");
        // A left origin makes the rotation pivot on the source cell's center.
        linkLine.setOrigin(Align.left);
        linkLine.setPosition(scrBoardCell.getX() + cellWidth / 2, scrBoardCell.getY() + cellHeight / 2, Align.left);
        hudLayer.addActor(linkLine);
        fruitImages.add(linkLine);
        float toAngle;
        if (ends.getColumn() < scrBoardCell.getColumn()) {
            if (ends.getRow() < scrBoardCell.getRow()) {
                toAngle = 135;
            } else if (ends.getRow() == scrBoardCell.getRow()) {
                toAngle = 180;
            } else {
                toAngle = -135;
            }
        } else if (ends.getColumn() == scrBoardCell.getColumn()) {
            if (ends.getRow() < scrBoardCell.getRow()) {
                toAngle = 90;
            } else if (ends.getRow() == scrBoardCell.getRow()) {
                toAngle = 0;
            } else {
                toAngle = -90;
            }
        } else {
            if (ends.getRow() < scrBoardCell.getRow()) {
                toAngle = 45;
            } else if (ends.getRow() == scrBoardCell.getRow()) {
                toAngle = 0;
            } else {
                toAngle = -45;
            }
        }
        // Diagonal links are stretched by 1.4, about the square root of 2, to reach the diagonal
        // neighbor's center. For example, an 80-wide cell and a 40-wide image give scaleX 2, or
        // 2.8 on a diagonal.
        if (toAngle % 90 != 0) {
            linkLine.setScaleX(cellWidth / linkLine.getWidth() * 1.4f);
        } else {
            linkLine.setScaleX(cellWidth / linkLine.getWidth());
        }
        linkLine.setRotation(toAngle);
    }

    /**
     * Selects which of the three round sequences an action joins.
     */
    enum Round {
        Eliminate,
        UpdateFruitAndWater,
        UpdateRound
    }
}
