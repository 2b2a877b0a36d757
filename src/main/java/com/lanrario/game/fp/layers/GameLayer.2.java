package com.lanrario.game.fp.layers;

import app.ui.text.Labels;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Array;
import com.evvebex.stats.Stats;
import com.lanrario.g.fp.config.LevelConfig;
import com.lanrario.g.fp.data.ElementLevel;
import com.lanrario.g.fp.data.GameConfig;
import com.lanrario.g.fp.data.LevelType;
import com.lanrario.g.fp.data.element.BoardCell;
import com.lanrario.g.fp.data.element.BoardSet;
import com.lanrario.g.fp.data.element.CellElement;
import com.lanrario.g.fp.data.element.ElementBoard;
import com.lanrario.g.fp.data.element.ElementSlot;
import com.lanrario.g.fp.data.element.ts.ElementBaseTile;
import com.lanrario.g.fp.data.element.ts.ElementFruit;
import com.lanrario.g.fp.state.GameState;
import com.lanrario.g.fp.state.LevelSession;
import com.lanrario.g.fp.ui.CellHandler;
import com.lanrario.g.fp.ui.FailDialog;
import com.lanrario.g.fp.ui.GamePanel;
import com.lanrario.g.fp.ui.WinDialog;
import java.util.Iterator;
import p.sunmes.les.audio.AudioManager;
import p.sunmes.les.util.RandomUtil;

/**
 * Root group for one level's play area. The static helpers take the layer as a parameter and drive
 * the round flow through queued scene2d actions.
 */
public final class GameLayer extends Group {
    int collectedCount;
    boolean pendingReset;
    private ElementSlot roundPlan;
    WinDialog winDialog;
    boolean gameOver;
    BoardSet boardSet;
    ElementBoard currentBoard;
    CellHandler cellHandler;
    LevelConfig levelConfig;
    Image backgroundImage;
    ElementSlot.ItemEntry currentItem;
    GamePanel panel;
    FailDialog failDialog;
    ScrollPane scrollPane;
    /**
     * Cell size in pixels. It is used for cell centres (80 / 2 = 40) and for sliding the board
     * group between boards.
     */
    int cellWidth = 80;
    int cellHeight = 80;
    private int itemIndex = 0;
    Group boardGroup = new Group();
    Group backGroup = new Group();
    Group middleGroup = new Group();
    Group frontGroup = new Group();
    Group effectGroup = new Group();
    Group tipGroup = new Group();
    Array<Group> groupList = new Array<>();
    Array<Actor> pendingActors = new Array<>();
    Actor dummyActor = new Actor();
    Array<BoardCell> pendingCells = new Array<>();
    Array<ElementFruit> bombFruits = new Array<>();
    Array<BoardCell> activeCells = new Array<>();
    Array<ElementFruit> availableFruits = new Array<>();
    Array<ElementFruit> candidateFruits = new Array<>();
    // Collected count per fruit type.
    int[] fruitCounts = new int[6];
    String debugState = "";
    int offsetX;
    int offsetY;
    int comboCount;
    private Array<Array<BoardCell>> matchGroups;

    enum Round {
        Eliminate,
        UpdateFruitAndWater,
        UpdateRound
    }

    static void advanceRoundItem(GameLayer layer) {
        // The index moves on before the bounds check. Past the last item, or with no plan,
        // currentItem becomes null and nothing is applied.
        layer.itemIndex++;
        if (layer.roundPlan != null && layer.itemIndex < layer.roundPlan.getItems().size) {
            layer.currentItem = (ElementSlot.ItemEntry) layer.roundPlan.getItems().get(layer.itemIndex);
            layer.applyRoundItem();
        } else {
            layer.currentItem = null;
        }
    }

    static void checkLevelGoal(GameLayer layer) {
        if (layer.levelConfig.getLevelType() == LevelType.Fruits) {
            Iterator iterator = layer.levelConfig.getFruitTargets().iterator();
            while (true) {
                int reached;
                if (iterator.hasNext()) {
                    int[] target = (int[]) iterator.next();
                    int fruitType = target[0];
                    int count = target[1];
                    // Fruit types run from 1 to 6, so the count is read at fruitType - 1. A met
                    // target moves on to the next one, and the first unmet target leaves the loop
                    // without a win. An empty target list counts as reached.
                    if (layer.fruitCounts[fruitType - 1] >= count) {
                        continue;
                    }
                    reached = 0;
                } else {
                    reached = 1;
                }
                if (reached != 0) {
                    layer.levelComplete();
                    return;
                }
                break;
            }
        } else if (layer.collectedCount >= layer.levelConfig.getTargetCount()) {
            layer.levelComplete();
            return;
        }
        // Goal not reached and no moves left: the level is lost.
        if (GameState.movesLeft == 0) {
            layer.gameOver = true;
            layer.endGame();
            layer.failDialog.show();
            LevelSession.finish();
        }
    }

    static void explodeBombFruits(GameLayer layer) {
        // Every bomb explodes before any bomb cell is cleared. The list is emptied only after both
        // passes, so both loops see the same fruits.
        for (ElementFruit fruit : layer.bombFruits) {
            layer.explodeBomb(fruit.getCell(), fruit.getBombType());
        }
        for (ElementFruit fruit : layer.bombFruits) {
            layer.clearCell(fruit.getCell());
        }
        layer.updateAfterExplosions();
        layer.bombFruits.clear();
    }

    // Remaining moves are turned into bonus bombs; once none are left the win dialog is shown.
    static void finishLevel(GameLayer layer) {
        if (GameState.movesLeft > 0) {
            layer.resetRoundActions();
            layer.dummyActor.clearActions();
            SequenceAction action = new SequenceAction();
            layer.beginAnimation();
            action.addAction(new BonusStartAction(layer));
            if (layer.availableFruits.size != 0) {
                // At most five bonus bombs, 0.2 s apart. With 8 moves left, 5 bombs are queued.
                // With no available fruits, none are queued.
                int count = Math.min(5, GameState.movesLeft);
                while (true) {
                    int remaining = count - 1;
                    if (count <= 0) {
                        break;
                    }
                    action.addAction(new BonusBombAction(layer));
                    action.addAction(Actions.delay(0.2F));
                    count = remaining;
                }
            }
            layer.addRoundAction(action, Round.Eliminate);
            // The wait matches the bomb count. With 8 moves left it is (5 + 1) * 0.18 = 1.08 s.
            layer.addRoundAction(Actions.delay((Math.min(5, GameState.movesLeft) + 1) * 0.18F), Round.Eliminate);
            layer.addRoundAction(new BonusEndAction(layer), Round.Eliminate);
            layer.addRoundAction(layer.createFruitAndWaterAction(), Round.UpdateFruitAndWater);
            layer.addRoundAction(new BonusRoundAction(layer), Round.UpdateRound);
        } else {
            layer.endGame();
            layer.winDialog.show();
            AudioManager.getInstance().playMusic("sound/music_succ.mp3");
            AudioManager.getInstance().getMusic().setLooping(false);
            LevelSession.finish();
            Stats.onLevelSuccess(GameState.level);
        }
    }

    static void startNewRound(GameLayer layer) {
        // Golden levels refresh their golden fruits before each new round, and the combo count
        // restarts at zero.
        if (layer.levelConfig.getLevelType() == LevelType.Golden) {
            layer.updateGoldenFruits();
        }
        layer.comboCount = 0;
        layer.beginRound(true);
    }

    // Drops actors whose actions are finished; true once none are left.
    static boolean arePendingActorsDone(GameLayer layer) {
        boolean done = false;
        for (int index = 0; index < layer.pendingActors.size; index++) {
            if (!layer.pendingActors.get(index).hasActions()) {
                // Stepping the index back keeps the element that shifted into this slot from being
                // skipped.
                layer.pendingActors.removeIndex(index);
                index--;
            }
        }
        // An empty list counts as done.
        return layer.pendingActors.size <= 0 ? true : done;
    }

    static void readDebugFlag(GameLayer layer) {
        boolean debug = GameConfig.debugMode;
    }

    // Moves on to the next board once every base element of the current one is a base tile.
    static void checkBoardCleared(GameLayer layer) {
        // A set with one board never advances. A single cell whose base element is missing or not
        // a base tile stops the move.
        if (layer.boardSet.getBoards().size > 1) {
            for (BoardCell cell : layer.currentBoard.getCells()) {
                CellElement element = cell.getElement(ElementLevel.Base);
                if (element != null && element instanceof ElementBaseTile) {
                    continue;
                }
                return;
            }
            layer.addRoundAction(Actions.sequence(Actions.delay(0.3F), new NextBoardAction(layer)), Round.UpdateRound);
        }
    }

    // Looks for fruit groups that can be eliminated; if there are none, movable fruits are shuffled.
    static void findMatchesOrShuffle(GameLayer layer) {
        // Every fruit cell is taken as a seed once. A group counts only with three or more cells.
        layer.matchGroups.clear();
        Array fruitCells = new Array<>();
        for (BoardCell cell : layer.activeCells) {
            CellElement element = cell.getElement(ElementLevel.Land);
            if (element != null && element instanceof ElementFruit) {
                fruitCells.add(cell);
            }
        }
        while (fruitCells.size != 0) {
            BoardCell cell = (BoardCell) fruitCells.removeIndex(0);
            CellElement element = cell.getElement(ElementLevel.Land);
            Array group = new Array<>();
            group.add(cell);
            layer.collectMatches((ElementFruit) element, fruitCells, group);
            if (group.size > 2) {
                layer.matchGroups.add(group);
            }
        }
        if ((layer.matchGroups.size > 0 ? 1 : 0) == 0) {
            Label label = Labels.create();
            label.setAlignment(1);
            label.setText("No fruit could be eliminate.");
            label.setColor(0.8117647F, 0.3647059F, 0.21960784F, 1.0F);
            layer.tipGroup.addActor(label);
            label.setPosition(layer.getWidth() / 2.0F, layer.getHeight() / 2.0F, 1);
            label.addAction(Actions.sequence(Actions.delay(2.0F), Actions.removeActor()));
            layer.matchGroups.clear();
            Array movableCells = new Array<>();
            Array validCells = new Array<>();
            Array fixedFruits = new Array<>();
            Array[] fruitsByType = new Array[6];
            for (int type = 0; type < 6; type++) {
                fruitsByType[type] = new Array<>();
            }
            for (BoardCell cell : layer.activeCells) {
                CellElement element = cell.getElement(ElementLevel.Land);
                if (element != null && element instanceof ElementFruit) {
                    ElementFruit fruit = (ElementFruit) element;
                    // Only movable, uncaged fruits can be swapped. All other fruits stay in place
                    // but can still anchor a group.
                    if (fruit.isMovable() && fruit.getCageType() == ElementFruit.CageType.None) {
                        fruitsByType[fruit.getFruitType() - 1].add(fruit);
                        movableCells.add(cell);
                        validCells.add(cell);
                        continue;
                    }
                    fixedFruits.add(fruit);
                }
            }
            Array movableGroups = new Array<>();
            Array fixedGroups = new Array<>();
            Array allMovableCells = new Array<>(movableCells);
            for (int index = 0; index < movableCells.size; index = 1) {
                BoardCell cell = (BoardCell) movableCells.get(index);
                Array group = new Array<>();
                group.add(cell);
                layer.collectPotentialMatches(cell, movableCells, fixedFruits, group, 0);
                if (group.size > 2) {
                    movableGroups.add(group);
                }
                for (BoardCell groupCell : (Array<BoardCell>) group) {
                    movableCells.removeValue(groupCell, true);
                }
            }
            for (int index = 0; index < fixedFruits.size; index++) {
                ElementFruit fruit = (ElementFruit) fixedFruits.get(index);
                // A fixed fruit whose type has no movable fruits can never be completed, so it is
                // dropped. The index is stepped back to stay on the shifted slot.
                if (fruitsByType[fruit.getFruitType() - 1].size == 0) {
                    fixedFruits.removeValue(fruit, true);
                    index--;
                } else {
                    Array group = new Array<>();
                    group.add(fruit.getCell());
                    layer.collectPotentialMatches(fruit.getCell(), allMovableCells, fixedFruits, group, fruit.getFruitType());
                    if (group.size > 2) {
                        ElementFruit second = (ElementFruit) ((BoardCell) group.get(1))
                                .getElement(ElementLevel.Land);
                        ElementFruit third = (ElementFruit) ((BoardCell) group.get(2))
                                .getElement(ElementLevel.Land);
                        // Number of fruits that have to be swapped in to complete the group.
                        int needed;
                        // Worked values: second and third both fixed gives 0. Only the second
                        // fixed gives 1. Only the third fixed gives 1. Neither fixed gives 2.
                        if (fixedFruits.contains(second, true)) {
                            needed = 1;
                        } else {
                            needed = 2;
                        }
                        if (fixedFruits.contains(third, true)) {
                            needed--;
                        }
                        // The group is kept only if enough movable fruits of its type exist to
                        // fill the open places.
                        if (fruitsByType[fruit.getFruitType() - 1].size >= needed) {
                            fixedGroups.add(group);
                        }
                    }
                    // Fruits used by this group are taken out of fixedFruits so they cannot anchor
                    // a second group.
                    for (BoardCell cell : (Array<BoardCell>) group) {
                        CellElement element = cell.getElement(ElementLevel.Land);
                        if (element != null && element instanceof ElementFruit) {
                            fixedFruits.removeValue((ElementFruit) element, true);
                        }
                    }
                    index = 0;
                }
            }
            int failed;
            shuffle: {
                // Fixed groups are preferred, but they are only tried when at least one movable
                // group exists. With no movable group the shuffle fails.
                if (movableGroups.size > 0) {
                    if (fixedGroups.size > 0) {
                        Array group = (Array) fixedGroups.get(RandomUtil.random(fixedGroups.size));
                        ElementFruit fruit = (ElementFruit) ((BoardCell) group.get(0))
                                .getElement(ElementLevel.Land);
                        Array sameType = fruitsByType[fruit.getFruitType() - 1];
                        ElementFruit second = (ElementFruit) ((BoardCell) group.get(1))
                                .getElement(ElementLevel.Land);
                        // The non-matching fruit and a random movable fruit of the group's type
                        // trade cells. Removing that fruit from sameType keeps it from being used
                        // twice.
                        if (second == null || second.getFruitType() != fruit.getFruitType()) {
                            CellElement swapped = (CellElement) sameType.removeIndex(RandomUtil.random(sameType.size));
                            BoardCell secondCell = second.getCell();
                            placeElement(second, swapped.getCell());
                            placeElement(swapped, secondCell);
                        }
                        ElementFruit third = (ElementFruit) ((BoardCell) group.get(2))
                                .getElement(ElementLevel.Land);
                        if (third == null || third.getFruitType() != fruit.getFruitType()) {
                            CellElement swapped = (CellElement) sameType.removeIndex(RandomUtil.random(sameType.size));
                            BoardCell thirdCell = third.getCell();
                            placeElement(third, swapped.getCell());
                            placeElement(swapped, thirdCell);
                        }
                        failed = 0;
                    } else {
                        Array group = (Array) movableGroups.get(RandomUtil.random(movableGroups.size));
                        for (int type = 0; type < 6; type++) {
                            Array sameType = fruitsByType[type];
                            // The first fruit type with at least three movable fruits fills every
                            // cell of a random movable group. Each swapped fruit is removed from
                            // its list, so it is used only once.
                            if (sameType.size >= 3) {
                                for (int position = 0; position < group.size; position++) {
                                    BoardCell cell = (BoardCell) group.get(position);
                                    CellElement swapped = (CellElement) sameType.removeIndex(RandomUtil.random(sameType.size));
                                    BoardCell swappedCell = swapped.getCell();
                                    placeElement(cell.getElement(ElementLevel.Land), swappedCell);
                                    placeElement(swapped, cell);
                                }
                                failed = 0;
                                break shuffle;
                            }
                        }
                        failed = 1;
                    }
                } else {
                    failed = 1;
                }
            }
            if (failed != 0) {
                // The second tip sits 100 px below the first. NoShuffleAction runs when it expires
                // after 2 s.
                Label resetLabel = Labels.create();
                resetLabel.setAlignment(1);
                resetLabel.setText("And could not be reset!");
                resetLabel.setColor(0.8117647F, 0.3647059F, 0.21960784F, 1.0F);
                layer.tipGroup.addActor(resetLabel);
                resetLabel.setPosition(layer.getWidth() / 2.0F, layer.getHeight() / 2.0F - 100.0F, 1);
                resetLabel.addAction(Actions.sequence(Actions.delay(2.0F), new NoShuffleAction(layer), Actions.removeActor()));
            } else {
                // Shuffle gathering point: half a cell left of the layer centre, converted from
                // stage coordinates into effectGroup space.
                Vector2 center = new Vector2(layer.getWidth() / 2.0F - layer.cellWidth / 2, layer.getHeight() / 2.0F);
                layer.effectGroup.stageToLocalCoordinates(center);
                System.out.println("ValidBoxs:" + validCells);
                for (int index = 0; index < validCells.size; index++) {
                    BoardCell cell = (BoardCell) validCells.get(index);
                    Actor actor = layer.getActor(cell.getElement(ElementLevel.Land));
                    if (actor == null) {
                        System.out.println("BOX{" + cell + "} landElem actor isNull[" + cell.getElement(ElementLevel.Land) + "]");
                    }
                    layer.effectGroup.addActor(actor);
                    float dx = RandomUtil.random(-80.0F, 80.0F);
                    float dy = RandomUtil.random(-80.0F, 80.0F);
                    // Each fruit moves in for 0.2 s, shakes 6 times at 0.2 s each, then returns to
                    // its cell in 0.2 s, for 1.6 s in all. The actor is tracked in pendingActors
                    // until its actions end.
                    SequenceAction action = Actions.sequence(Actions.moveTo(center.x + dx / 2.0F, center.y + dy / 2.0F,
                            0.2F),
                            Actions.repeat(6,
                            Actions.sequence(Actions.moveBy(-dx, -dy, 0.1F), Actions.moveBy(dx, dy, 0.1F))),
                            Actions.moveTo(cell.getX(), cell.getY(), 0.2F), new ShuffleMoveDoneAction(layer));
                    actor.addAction(action);
                    layer.pendingActors.add(actor);
                    if (index == 0) {
                        // Only the first actor's sequence gets ShuffleDoneAction, after the round
                        // queue is cleared, so it fires once per shuffle.
                        layer.resetRoundActions();
                        layer.dummyActor.clearActions();
                        action.addAction(new ShuffleDoneAction(layer));
                    }
                }
            }
        }
    }

    static void updateRound(GameLayer layer) {
        // Clears the reset flag, then updates the board and refreshes the view before the
        // fruit-and-water step is queued.
        layer.pendingReset = false;
        layer.debugState = "func UpdateRound..";
        boolean debug = GameConfig.debugMode;
        layer.boardSet.prepareRound();
        layer.boardSet.updateBoard(layer.currentBoard);
        layer.refreshBoard();
        layer.boardSet.finishRound();
        layer.addRoundAction(new FruitAndWaterUpdateAction(layer), Round.UpdateFruitAndWater);
        int targetIndex = 0;
        // Each group flies to a fruit: first the current item's targets, then random candidates.
        for (Group group : layer.groupList) {
            layer.beginAnimation();
            float delay = RandomUtil.random(0.0F, 0.3F);
            group.clearActions();
            ElementFruit fruit;
            // Targets of the current item come first. Each one is also removed from the candidates
            // so the random pick cannot choose it again. Once the candidates run out, available
            // fruits are picked with repeats allowed.
            if (layer.currentItem != null && layer.currentItem.targets.size > 0 && targetIndex < layer.currentItem.targets.size) {
                fruit = (ElementFruit) layer.currentItem.targets.get(targetIndex).cell.getElement(ElementLevel.Land);
                layer.candidateFruits.removeValue(fruit, true);
                targetIndex++;
            } else if (layer.candidateFruits.size > 0) {
                fruit = layer.candidateFruits.removeIndex(RandomUtil.random(layer.candidateFruits.size));
            } else {
                fruit = layer.availableFruits.get(RandomUtil.random(layer.availableFruits.size));
            }
            // Aim at the centre of the cell, e.g. cell x 160 gives 160 + 40 = 200.
            float targetX = fruit.getCell().getX() + layer.cellWidth / 2;
            float targetY = fruit.getCell().getY() + layer.cellHeight / 2;
            group.setOrigin(1);
            // Timing: a random start of 0 to 0.3 s, a 0.2 s flight, then a 0.1 s grow and a 0.1 s
            // shrink. GroupArrivedAction runs after that, and the group is removed last.
            group.addAction(Actions.sequence(Actions.delay(delay),
                    Actions.parallel(Actions.scaleTo(0.2F, 0.2F, 0.2F), Actions.moveToAligned(targetX, targetY, 1, 0.2F),
                    Actions.rotateBy(RandomUtil.random(-190.0F, 190.0F), 0.2F)), Actions.scaleTo(0.3F, 0.3F, 0.1F),
                    Actions.scaleTo(0.0F, 0.0F, 0.1F), new GroupArrivedAction(layer, fruit, group), Actions.removeActor()));
        }
        layer.afterRoundUpdate();
    }

    static void moveToNextBoard(GameLayer layer) {
        // If the current board is not in the list, indexOf gives -1 and the first board is chosen.
        // On the last board nothing happens.
        int nextIndex = layer.boardSet.getBoards().indexOf(layer.currentBoard, true) + 1;
        if (layer.boardSet.getBoards().size > nextIndex) {
            layer.currentBoard = (ElementBoard) layer.boardSet.getBoards().get(nextIndex);
            layer.addRoundAction(Actions.delay(2.0F), Round.UpdateRound);
            // The board group slides over 2 s so the new board's start column lines up at offsetX.
            // For example, start column 3 gives x = -240 + offsetX.
            layer.boardGroup.addAction(Actions.sequence(Actions.moveTo(-layer.currentBoard.getStartColumn() * layer.cellWidth + layer.offsetX,
                    -layer.getBoardOffsetY(layer.currentBoard) + layer.offsetY, 2.0F), new BoardMovedAction(layer)));
            layer.showBoard(layer.currentBoard, true);
            // Active cells are rebuilt from the playable cells of the new board only.
            layer.activeCells.clear();
            for (int row = 0; row < layer.currentBoard.getRows(); row++) {
                for (int column = 0; column < layer.currentBoard.getColumns(); column++) {
                    BoardCell cell = layer.currentBoard.getCell(column, row);
                    if (CellElement.isPlayable(cell)) {
                        layer.activeCells.add(cell);
                    }
                }
            }
            // Cells queued while the board was changing are handled now, then the queue is emptied
            // so none runs twice.
            for (BoardCell cell : layer.pendingCells) {
                layer.cellHandler.handle(cell);
            }
            layer.pendingCells.clear();
        }
    }
}
