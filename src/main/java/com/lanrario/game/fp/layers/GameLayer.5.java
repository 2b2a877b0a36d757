package com.lanrario.game.fp.layers;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.lanrario.fruitparty.achieve.GameController;
import com.lanrario.g.fp.config.LevelConfig;
import com.lanrario.g.fp.data.Direction;
import com.lanrario.g.fp.data.ElementLevel;
import com.lanrario.g.fp.data.ImagePaths;
import com.lanrario.g.fp.data.LevelType;
import com.lanrario.g.fp.data.element.BoardCell;
import com.lanrario.g.fp.data.element.ElementBase;
import com.lanrario.g.fp.data.element.ElementBoard;
import com.lanrario.g.fp.data.element.ElementSlot;
import com.lanrario.g.fp.data.element.TargetTracker;
import com.lanrario.g.fp.data.element.ts.ElementFruit;
import com.lanrario.g.fp.data.element.ts.FruitEvent;
import com.lanrario.g.fp.data.element.ts.Grass;
import com.lanrario.g.fp.data.element.ts.GrassEvents;
import com.lanrario.g.fp.data.element.ts.GrassUp;
import com.lanrario.g.fp.data.element.ts.GrassUpEvents;
import com.lanrario.g.fp.data.element.ts.LandBlocker;
import com.lanrario.g.fp.state.GameState;
import p.sunmes.les.action.ActionTask;
import p.sunmes.les.event.EventHandler;
import p.sunmes.les.event.EventMapper;
import p.sunmes.les.scene.SceneUtils;
import app.core.util.ConfigParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Scene group that builds and layers a level's board visuals: tiles, edge borders, ground and
 * grass edges, element actors and golden areas. It also queues the round-update actions.
 */
public final class GameLayer extends Group {
    boolean gameOver;

    Group bottomLayer = new Group();
    Group actorLayer = new Group();
    Group animLayer = new Group();

    ElementBoard levelData;
    TargetTracker board;

    // 游戏数据
    Array<BoardCell> cells = new Array<>();
    LevelConfig levelConfig;

    // 元素图层
    private Group baseGroup = new Group();
    private Group effectLayer = new Group();
    private Group baseElementGroup = new Group();
    private Group bombLayer = new Group();
    private Group baseUpGroup = new Group();
    private Group borderGroup = new Group();

    private Group dialogLayer = new Group();
    /**
     * Maps model objects, such as board cells and golden areas, to the actor that draws them.
     */
    Map<Object, Actor> actorMap = new HashMap<>();
    private Image backdrop;
    private boolean collectMode;
    /**
     * Round updates wait until this list is empty.
     */
    Array<Actor> activeActors = new Array<>();
    /**
     * Every pixel position on the board is derived from this 80 x 80 cell size.
     */
    int cellWidth = 80;
    int cellHeight = 80;

    private int comboCount;
    private int dragStartX;
    // round plan

    private ElementSlot roundPlan;
    ElementSlot.Item currentItem;
    private int itemIndex = 0;

    GameController elementLayer;
    /**
     * Indexed by fruit type minus one; only set for Fruits levels.
     */
    int[] targetCounts = new int[6];
    private boolean[] fruitEnabled = new boolean[6];

    enum Round {
        Eliminate, UpdateFruitAndWater, UpdateRound
    }

    /**
     * Pixel distance from the bottom of the board to the bottom of the given sub-board. With 9
     * board rows, startRow 2 and rowCount 4, this gives (9 - 6) * 80 = 240.
     */
    private float getRowOffset(TargetTracker chainBox) {
        return (levelData.getRows() - (chainBox.getStartRow() + chainBox
                .getRowCount())) * cellHeight;
    }

    /**
     * Rebuilds the level from GameState.currentLevelConfig. levelConfig has to be read before the
     * move and fruit counters, which are taken from it. The board file path is built from
     * GameState.currentLevel.
     */
    private void loadLevel() {
        gameOver = false;

        levelConfig = GameState.currentLevelConfig;

        // Per-level counters start over on every load.
        GameState.levelCount = 0;
        GameState.moves = levelConfig.getStepLimit();
        GameState.collectedFruits = levelConfig.getFruitTypes();

        collectMode = false;

        // These four types set collectMode, which switches to green tiles and skips the ground and
        // grass edge pieces below.
        switch (levelConfig.getType()) {
            case UnLock:
            case Destroy:
            case Fruits:
            case Collect:
                collectMode = true;
                break;
            default:
                break;
        }

        if (levelConfig.getType() == LevelType.Fruits) {
            // Each target is {fruitType, count} with a 1-based type, so valid types are 1..6 to
            // fit the 6-slot arrays. A repeated type overwrites the earlier count.
            for (int i = 0; i < levelConfig.getFruitTargets().size(); i++) {
                int[] target = levelConfig.getFruitTargets().get(i);
                fruitEnabled[target[0] - 1] = true;
                targetCounts[target[0] - 1] = target[1];
            }
        }

        levelData = ElementBoard.load(ConfigParser
                .format("levels/level_%d.tmx", new Object[]{GameState.currentLevel}));

        levelData.setFruitCountListener(fruitCountEvents);
        levelData.setHoverListener(hoverListener);
        levelData.setTapListener(tapListener);
        // Despite the field names, comboCount ends up as the board's pixel width and dragStartX as
        // its pixel height; dragStartX is the y origin that the cell placement below counts down
        // from.
        comboCount = levelData.getColumns() * cellWidth;
        dragStartX = levelData.getRows() * cellHeight;

        if (levelData.getBackground() != null) {
            Image map = levelData.getBackground();
            map.setPosition(0, 0);
            addActor(map);
        } else {
            addActor(SceneUtils.createImage("map/ludi-beijing.png"));
        }

        // A GameController is built in both cases, but it is only shown on Flower levels.
        if (levelConfig.getType() == LevelType.Flower) {
            elementLayer = new GameController();
        } else {
            elementLayer = new GameController();
            elementLayer.setVisible(false);
        }

        ConfigParser.viewport.apply();

        for (int y = 0; y < levelData.getRows(); y++) {
            for (int x = 0; x < levelData.getColumns(); x++) {
                BoardCell cell = levelData.getCell(x, y);
                int cellX = cell.getColumn();
                int cellY = cell.getRow();
                float px = cellX * cellWidth;
                // Rows are flipped because scene2d's y axis points up: row 0 lands at the top.
                // With 9 rows, dragStartX is 720, so row 0 gets py = 720 - 80 = 640 and row 8 gets
                // py = 0.
                float py = dragStartX
                        - (cellY + 1) * cellHeight;

                cell.setX(px);
                cell.setY(py);

                boolean slotUnlocked = ImagePaths.levelLoaded;

                if (cell != null && !cell.isEmpty()) {
                    Image image;
                    if (collectMode) {
                        // A checkerboard: cells whose column and row parity differ get tile 1, the
                        // others tile 2.
                        if (cell.getColumn() % 2 != cell.getRow() % 2)
                            image = SceneUtils.createImageFiltered("element/nearest/icon-di-green1.png", Texture.TextureFilter.Nearest);
                        else
                            image = SceneUtils.createImageFiltered("element/nearest/icon-di-green2.png", Texture.TextureFilter.Nearest);

                    } else {
                        if (cell.getColumn() % 2 != cell.getRow() % 2)
                            image = SceneUtils.createImageFiltered("element/nearest/icon-di-litu1.png", Texture.TextureFilter.Nearest);
                        else
                            image = SceneUtils.createImageFiltered("element/nearest/icon-di-litu2.png", Texture.TextureFilter.Nearest);
                    }

                    setupImageTouch(image);

                    // Stretches the tile to exactly one cell whatever the texture size; a 40x40
                    // texture gets a scale of 2.
                    image.setScale(cellWidth / image.getWidth(), cellHeight / image.getHeight());
                    baseGroup.addActor(image);
                    image.setPosition(px, py);
                    putActor(cell, image);

                    // Borders
                    Group group = borderGroup;
                    // The names read as column-row grid positions with this cell at (1,1) and rows
                    // growing downward, so c01 is Up, c10 is Left, c21 is Right, c12 is Down, and
                    // c00 would be the upper-left diagonal.
                    BoardCell c01 = cell.getNeighbor(Direction.Up);
                    BoardCell c10 = cell.getNeighbor(Direction.Left);
                    BoardCell c21 = cell.getNeighbor(Direction.Right);
                    BoardCell c12 = cell.getNeighbor(Direction.Down);

                    // Open left side: draw a vertical strip centred on the left edge, then a
                    // corner piece at each end. The top end is an outer corner if nothing is
                    // above, or an inner corner if the upper-left cell exists.
                    if (c10 == null || c10.isEmpty()) {
                        Image downImage, rightImage;
                        rightImage = SceneUtils
                                .createImage("element/nearest/biankuang-shutiao.png");
                        group.addActor(rightImage);
                        rightImage.setPosition(cell.getX()
                                - rightImage.getWidth() / 2 + 1, cell.getY()
                                + cellHeight / 2 - rightImage.getHeight()
                                / 2);

                        if (c01 != null && !c01.isEmpty()) {
                            BoardCell c00 = c01.getNeighbor(Direction.Left);
                            if (c00 != null && !c00.isEmpty()) {
                                downImage = SceneUtils
                                        .createImage("element/nearest/baobian2.png");
                                group.addActor(downImage);
                                downImage.setPosition(cell.getX()
                                        - downImage.getWidth() / 2 + 1, cell.getY()
                                        + cellHeight
                                        - downImage.getHeight() / 2 + 1);
                            }
                        } else {
                            downImage = SceneUtils
                                    .createImage("element/nearest/baobian1.png");
                            group.addActor(downImage);
                            downImage.setPosition(cell.getX()
                                    - downImage.getWidth() / 2 + 1, cell.getY()
                                    + cellHeight - downImage.getHeight() / 2 - 1);
                        }

                        if (c12 != null && !c12.isEmpty()) {
                            BoardCell c02 = c12.getNeighbor(Direction.Left);
                            if (c02 != null && !c02.isEmpty()) {
                                downImage = SceneUtils
                                        .createImage("element/nearest/baobian4.png");
                                group.addActor(downImage);
                                downImage.setPosition(cell.getX()
                                        - downImage.getWidth() / 2 + 1, cell.getY()
                                        - downImage.getHeight() / 2 - 1);
                            } else {
                                // If the cell below exists but its left neighbour does not, the
                                // edge continues downward. This strip covers the joint between
                                // this cell's left strip and the one the cell below draws.
                                rightImage = SceneUtils
                                        .createImage("element/nearest/biankuang-shutiao.png");
                                group.addActor(rightImage);
                                rightImage.setPosition(cell.getX() + 1
                                        - rightImage.getWidth() / 2, cell.getY()
                                        - rightImage.getHeight() / 2);
                            }
                        } else {
                            downImage = SceneUtils
                                    .createImage("element/nearest/baobian3.png");
                            group.addActor(downImage);
                            downImage.setPosition(cell.getX()
                                    - downImage.getWidth() / 2 + 1, cell.getY()
                                    - downImage.getHeight() / 2 + 1);
                        }

                    }

                    // This mirrors the left side, but the corner images swap roles. Here baobian1
                    // is the inner corner and baobian2 the outer top corner; further down,
                    // baobian3 is the inner corner and baobian4 the outer bottom corner.
                    if (c21 == null || c21.isEmpty()) {
                        Image rightImage, downImage;
                        rightImage = SceneUtils
                                .createImage("element/nearest/biankuang-shutiao.png");
                        group.addActor(rightImage);
                        rightImage.setPosition(cell.getX() + cellWidth - 1
                                - rightImage.getWidth() / 2, cell.getY()
                                + cellHeight / 2 - rightImage.getHeight()
                                / 2);

                        if (c01 != null && !c01.isEmpty()) {

                            BoardCell c20 = c01.getNeighbor(Direction.Right);
                            if (c20 != null && !c20.isEmpty()) {
                                downImage = SceneUtils
                                        .createImage("element/nearest/baobian1.png");

                                group.addActor(downImage);
                                downImage.setPosition(cell.getX() + cellWidth
                                        - downImage.getWidth() / 2 - 1, cell.getY()
                                        + cellHeight - downImage.getHeight() / 2
                                        + 1);
                            }

                        } else {
                            downImage = SceneUtils
                                    .createImage("element/nearest/baobian2.png");
                            group.addActor(downImage);
                            downImage.setPosition(cell.getX() + cellWidth
                                    - downImage.getWidth() / 2 - 1, cell.getY()
                                    + cellHeight - downImage.getHeight() / 2
                                    - 1);
                        }

                        if (c12 != null && !c12.isEmpty()) {
                            BoardCell c22 = c12.getNeighbor(Direction.Right);
                            if (c22 != null && !c22.isEmpty()) {
                                downImage = SceneUtils
                                        .createImage("element/nearest/baobian3.png");

                                group.addActor(downImage);
                                downImage.setPosition(cell.getX() + cellWidth
                                        - downImage.getWidth() / 2 - 1, cell.getY()
                                        - downImage.getHeight() / 2 - 1);

                            } else {
                                downImage = SceneUtils
                                        .createImage("element/nearest/biankuang-shutiao.png");
                                group.addActor(downImage);
                                downImage.setPosition(cell.getX() + cellWidth - 1
                                        - downImage.getWidth()
                                        / 2, cell.getY() - downImage.getHeight()
                                        / 2);
                            }
                        } else {
                            downImage = SceneUtils
                                    .createImage("element/nearest/baobian4.png");
                            group.addActor(downImage);
                            downImage.setPosition(cell.getX() + cellWidth
                                    - downImage.getWidth() / 2 - 1, cell.getY()
                                    - downImage.getHeight() / 2 + 1);
                        }
                    }

                    // Open top: a horizontal strip centred on the top edge, nudged 2 px down.
                    if (c01 == null || c01.isEmpty()) {
                        Image leftImage = SceneUtils
                                .createImage("element/nearest/biankuang-hengtiao.png");
                        group.addActor(leftImage);
                        float posY = cell.getY() + cellHeight - 2;
                        leftImage.setPosition(cell.getX() + cellWidth / 2
                                - leftImage.getWidth() / 2, posY
                                - leftImage.getHeight() / 2);

                        // If the right neighbour exists but has nothing above it, the top edge
                        // carries on. A second strip centred on the shared corner closes the gap
                        // between the two cells' top strips.
                        BoardCell c20 = c21;
                        if (c20 != null && !c20.isEmpty()) {
                            c20 = c20.getNeighbor(Direction.Up);
                            if (c20 == null || c20.isEmpty()) {
                                leftImage = SceneUtils
                                        .createImage("element/nearest/biankuang-hengtiao.png");
                                group.addActor(leftImage);

                                leftImage.setPosition(cell.getX() + cellWidth
                                        - leftImage.getWidth() / 2, posY
                                        - leftImage.getHeight() / 2);

                            }

                        }
                    }
                    // bottom
                    if (c12 == null || c12.isEmpty()) {
                        Image leftImage = SceneUtils
                                .createImage("element/nearest/biankuang-hengtiao.png");
                        group.addActor(leftImage);
                        leftImage.setPosition(cell.getX() + cellWidth / 2
                                - leftImage.getWidth() / 2, cell.getY()
                                - leftImage.getHeight() / 2);

                        // This is the same joint strip as for the top edge, placed at the shared
                        // bottom corner when the right neighbour has nothing below it.
                        BoardCell c02 = c21;
                        if (c02 != null && !c02.isEmpty()) {
                            c02 = c02.getNeighbor(Direction.Down);
                            if (c02 == null || c02.isEmpty()) {
                                leftImage = SceneUtils
                                        .createImage("element/nearest/biankuang-hengtiao.png");
                                group.addActor(leftImage);
                                leftImage.setPosition(cell.getX() + cellWidth
                                        - leftImage.getWidth() / 2, cell.getY()
                                        - leftImage.getHeight() / 2);
                            }

                        }
                    }

                    // Ground edges along the missing neighbours
                    if (!collectMode) {
                        BoardCell bottomBlocker = cell.getNeighbor(Direction.Up);
                        Actor blocker;
                        if (bottomBlocker == null || bottomBlocker.isEmpty()) {
                            blocker = SceneUtils
                                    .createImageFiltered("element/nearest/icon-di-green1-houdu.png", Texture.TextureFilter.Nearest);
                            effectLayer.addActor(blocker);
                            // The third argument is an Align mask. 10 is top|left, so the image's
                            // top-left corner is pinned to the cell's top-left corner and the
                            // image hangs down inside the cell.
                            blocker.setPosition(cell.getX(), cell.getY() + cellHeight, 10);
                        }

                        BoardCell rightBlocker = cell
                                .getNeighbor(Direction.Left);
                        if (rightBlocker == null || rightBlocker.isEmpty()) {
                            blocker = SceneUtils
                                    .createImageFiltered("element/nearest/icon-di-green1-you.png", Texture.TextureFilter.Nearest);
                            effectLayer.addActor(blocker);
                            blocker.setPosition(cell.getX(), cell.getY());
                        }

                        BoardCell leftBlocker = cell
                                .getNeighbor(Direction.Right);
                        if (leftBlocker == null || leftBlocker.isEmpty()) {
                            blocker = SceneUtils
                                    .createImageFiltered("element/nearest/icon-di-green1-zuo.png", Texture.TextureFilter.Nearest);
                            effectLayer.addActor(blocker);
                            // 20 is right|bottom, so the image's bottom-right corner is pinned to
                            // the cell's bottom-right corner.
                            blocker.setPosition(cell.getX() + cellWidth,
                                    cell.getY(), 20);
                        }

                        BoardCell topBlocker = cell.getNeighbor(Direction.Down
                        );
                        if (topBlocker == null || topBlocker.isEmpty()) {
                            blocker = SceneUtils
                                    .createImageFiltered("element/nearest/icon-di-green1-ding.png", Texture.TextureFilter.Nearest);
                            effectLayer.addActor(blocker);
                            blocker.setPosition(cell.getX(), cell.getY());
                        }

                    }

                    // Base elements
                    Actor base = createElementActor(cell, ElementLevel.Base,
                            baseElementGroup);

                    // addActor takes the actor away from any parent it already has, so a
                    // FruitEvent base ends up only in bottomLayer. It is also registered with
                    // elementLayer whether or not that layer is visible.
                    if (cell.getElement(ElementLevel.Base) instanceof FruitEvent) {
                        bottomLayer.addActor(base);
                        elementLayer.addCell(cell);
                    } else if (cell.getElement(ElementLevel.Base) instanceof Grass
                            && !collectMode) {
                        final Grass grass = (Grass) cell
                                .getElement(ElementLevel.Base);
                        BoardCell grassCell = grass.getCell();

                        BoardCell s = grassCell.getNeighbor(Direction.Down
                        );
                        Image backdropImage = null;
                        // Unlike the ground edges above, grass draws its edges on the sides that
                        // do have a neighbour. Each edge image is kept so it can fade out when the
                        // grass is removed.
                        if (s != null && !s.isEmpty()) {
                            backdropImage = SceneUtils
                                    .createImageFiltered("element/nearest/icon-di-green1-houdu.png", Texture.TextureFilter.Nearest);
                            effectLayer.addActor(backdropImage);
                            backdropImage
                                    .setPosition(grassCell.getX(), grassCell.getY(), 10);
                        }

                        Image backdrop2 = null;
                        BoardCell s2 = grassCell.getNeighbor(Direction.Up
                        );
                        if (s2 != null && !s2.isEmpty()) {
                            backdrop2 = SceneUtils
                                    .createImageFiltered("element/nearest/icon-di-green1-ding.png", Texture.TextureFilter.Nearest);
                            effectLayer.addActor(backdrop2);
                            backdrop2.setPosition(grassCell.getX(),
                                    grassCell.getY() + cellHeight);
                        }

                        Image backdrop3 = null;
                        BoardCell s3 = grassCell.getNeighbor(Direction.Left
                        );
                        if (s3 != null && !s3.isEmpty()) {
                            backdrop3 = SceneUtils
                                    .createImageFiltered("element/nearest/icon-di-green1-zuo.png", Texture.TextureFilter.Nearest);
                            effectLayer.addActor(backdrop3);
                            backdrop3.setPosition(grassCell.getX(), grassCell.getY(), 20);
                        }

                        Image backdrop4 = null;
                        BoardCell s4 = grassCell.getNeighbor(Direction.Right
                        );
                        if (s4 != null && !s4.isEmpty()) {
                            backdrop4 = SceneUtils
                                    .createImageFiltered("element/nearest/icon-di-green1-you.png", Texture.TextureFilter.Nearest);
                            effectLayer.addActor(backdrop4);
                            backdrop4
                                    .setPosition(grassCell.getX() + cellWidth, grassCell.getY());
                        }

                        // The backdrop locals are assigned after their null initialisation, so
                        // they are not effectively final and the anonymous listener cannot capture
                        // them. These final copies can be captured, and any of them stays null
                        // when that side had no neighbour.
                        final Image endImage4 = backdrop4;
                        final Image endImage3 = backdrop3;
                        final Image endImage2 = backdrop2;
                        final Image endImage = backdropImage;
                        grass.setListener(new GrassEvents() {

                            @Override
                            public void onBeforeDie(Grass grass) {
                                if (endImage != null) {
                                    endImage.addAction(Actions.fadeOut(0.6f));
                                }
                                if (endImage3 != null) {
                                    endImage3.addAction(Actions.fadeOut(0.6f));
                                }

                                if (endImage2 != null) {
                                    endImage2.addAction(Actions.fadeOut(0.6f));
                                }
                                if (endImage4 != null) {
                                    endImage4.addAction(Actions.fadeOut(0.6f));
                                }
                            }
                        });
                    }

                    createElementActor(cell, ElementLevel.BaseUp,
                            baseUpGroup);

                    if (cell.getElement(ElementLevel.BaseUp) instanceof GrassUp && !collectMode) {
                        GrassUp grass = (GrassUp) cell
                                .getElement(ElementLevel.BaseUp);
                        BoardCell grassUpCell = grass.getCell();
                        final Image backdrop5 = SceneUtils
                                .createImage("element/nearest/caocong-houdu.png");
                        bombLayer.addActor(backdrop5);
                        // Align 2 is top only, which centres the image horizontally on x. The
                        // shadow's top edge therefore sits on the cell's bottom edge, centred
                        // under the cell.
                        backdrop5.setPosition(grassUpCell.getX() + cellWidth
                                / 2, grassUpCell.getY(), 2);

                        grass.setListener(new GrassUpEvents() {

                            @Override
                            public void onBeforeDie(GrassUp t) {
                                backdrop5.addAction(Actions.fadeOut(0.6f));

                            }
                        });

                    }
                    createElementActor(cell, ElementLevel.Land,
                            actorLayer);

                }

            }

        }

        // Only the first tracker supplies the playable cells; an empty board list fails here.
        board = levelData.getBoards().get(0);

        // Cleared first so that reloading does not append a second copy. The list keeps playable
        // cells whose Land element is not a LandBlocker.
        cells.clear();
        for (int y = 0; y < board.getRowCount(); y++) {
            for (int x = 0; x < board.getColumnCount(); x++) {
                BoardCell cell = board.getCell(x, y);
                if (ElementBase.isPlayable(cell)) {
                    ElementBase element = cell.getElement(ElementLevel.Land);
                    if (element == null || !(element instanceof LandBlocker)) {
                        cells.add(cell);
                    }
                }
            }
        }

        if (levelConfig.getType() == LevelType.Golden) {
            for (TargetTracker chain : levelData.getGoldenAreas()) {
                Image imageGolden = SceneUtils.createImage("element/golden.png");

                Group g = new Group();
                g.addActor(imageGolden);
                bottomLayer.addActor(g);

                // Rows count downward, so cell (0, rowCount - 1) is the area's bottom-left cell.
                // Its position is the lowest x and y of the area, which makes it the group origin.
                BoardCell c = chain.getCell(0, chain.getRowCount() - 1);
                float w = cellWidth * chain.getColumnCount();
                float h = cellHeight * chain.getRowCount();
                boolean changeDir = false;
                // An area wider than it is tall gets its art rotated -90 degrees. The image pivots
                // on the corner pinned to the group origin, and the scales are swapped because the
                // image's width now runs vertically. For a 3x1 area, w = 240 and h = 80, so scaleX
                // = 80 / imageWidth and scaleY = 240 / imageHeight.
                if (w > h) {
                    changeDir = true;

                }

                g.setSize(w, h);
                g.setPosition(c.getX(), c.getY());

                if (changeDir) {
                    imageGolden.setPosition(0, 0, Align.right | Align.bottom);
                    imageGolden.setOrigin(Align.right | Align.bottom);
                    imageGolden.setRotation(-90);
                    imageGolden.setScaleX(g.getHeight()
                            / imageGolden.getWidth());
                    imageGolden
                            .setScaleY(g.getWidth() / imageGolden.getHeight());

                } else {
                    imageGolden
                            .setScaleX(g.getWidth() / imageGolden.getWidth());
                    imageGolden.setScaleY(g.getHeight()
                            / imageGolden.getHeight());
                }

                // The area itself is the key, so its actor can be found from the model object.
                actorMap.put(chain, g);
            }
        }

        roundPlan = levelData.getRoundPlan();
        // With no round plan, or an empty one, currentItem is left as it was.
        if (roundPlan != null && roundPlan.getItems().size > 0) {
            currentItem = roundPlan.getItems().get(itemIndex);
        }

    }

    final void initRounds() {
        {
            animLayer.addActor(backdrop);
            // boosterIcons and boosterActors are both sized from arrowImages.length, so one index
            // walks all three arrays together.
            for (int i = 0; i < arrowImages.length; i++) {
                animLayer.addActor(arrowImages[i]);
                animLayer.addActor(boosterIcons[i]);
                animLayer.addActor(boosterActors[i]);
            }

            // The dialog layer is emptied and then re-added last, so it draws above the arrows,
            // icons and booster actors just put into animLayer.
            dialogLayer.clearChildren();

            dialogLayer.remove();
            animLayer.addActor(dialogLayer);

            // This action reports completion only once activeActors is empty. Until then it
            // returns false and stays pending.
            addRoundAction(new Action() {
                @Override
                public final boolean act(float delta) {
                    return activeActors.size <= 0;
                }
            }, Round.UpdateRound);

            // Added after the wait under the same round, so onRoundUpdate follows it.
            addRoundAction(new ActionTask() {
                @Override
                public final void run() {
                    GameLayer.this.onRoundUpdate();
                }
            }, Round.UpdateRound);
        }
    }

    private EventHandler<BoardCell> tapListener;
    private EventHandler<BoardCell> hoverListener;
    private EventMapper<ElementFruit, Integer> fruitCountEvents;

    private Image[] arrowImages = new Image[5];
    Image[] boosterIcons = new Image[arrowImages.length];
    private Actor[] boosterActors = new Actor[arrowImages.length];

}
