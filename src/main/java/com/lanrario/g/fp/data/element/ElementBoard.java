/*
 * Loads a level from a Tiled map into a flat row-major array of BoardCells and runs the board's
 * automatic rules between player moves. load builds the cells, elements, trackers, tutorial plan
 * and decoration images. updateFruits and updateWater each record whether their pass changed
 * anything, which isFruitsDone and isWaterDone read back, so callers can repeat them until the
 * board settles. Per round, prepareRound comes first, and finishRound resets the state that
 * updateBoard reads. The board holds no views: it reports new fruits, and the cells chosen for
 * mushrooms and vines, through listeners set from outside.
 */
package com.lanrario.g.fp.data.element;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.lanrario.g.fp.data.Direction;
import com.lanrario.g.fp.data.Directions;
import com.lanrario.g.fp.data.ElementLevel;
import com.lanrario.g.fp.data.FruitBombType;
import com.lanrario.g.fp.data.element.ts.ElementFruit;
import com.lanrario.g.fp.data.element.ts.ElementKey;
import com.lanrario.g.fp.data.element.ts.ElementSpecialFruit;
import com.lanrario.g.fp.data.element.ts.FallingItem;
import com.lanrario.g.fp.data.element.ts.FruitEvent;
import com.lanrario.g.fp.data.element.ts.GroundCover;
import com.lanrario.g.fp.data.element.ts.GroundElement;
import com.lanrario.g.fp.data.element.ts.LitukuaiElement;
import com.lanrario.g.fp.data.element.ts.LockedElement;
import com.lanrario.g.fp.data.element.ts.RotatingElement;
import com.lanrario.g.fp.data.element.ts.SpacerElement;
import com.lanrario.g.fp.data.element.ts.StoneElement;
import com.lanrario.g.fp.data.element.ts.TiliElement;
import com.lanrario.g.fp.state.GameState;
import p.sunmes.les.callback.EventHandler;
import p.sunmes.les.callback.EventMapper;
import p.sunmes.les.res.Assets;
import p.sunmes.les.scene.MathUtil;
import p.sunmes.les.scene.SceneUtils;

import java.util.function.Predicate;

/**
 * A whole level, read from a Tiled map (levels/level_N.tmx): CSV tile layers Base, BaseUp and Land,
 * object groups Boards (sub-boards), Golden (golden areas) and Guide (tutorial steps), image layers
 * for decoration and the map property background. A cell whose Land gid is 0 is a hole; every other
 * gid puts the element of the table below on that element's own level:
 * <pre>
 *   1         random fruit            121, 122  +moves pickup worth 1, 2
 *   11-16     fruit of type 1-6       131       mushroom
 *   21-26     vine-caged fruit        141-145   box with 1-5 lives
 *   31-36     cage-caged fruit        151, 152  stone, spacer
 *   41-96     fruit under tens-3      161       seed
 *             covers (41 = 1 cover)   171-179   rotating flower, turns every 1-9 rounds
 *   101-106   key of type 1-6         201       soil tile (Base)
 *   111-116   special fruit           211, 212  water, dry / wet source (Base)
 *                                     221-223   grass cover with 1-3 layers (BaseUp)
 * </pre>
 * Random fruits take a type of GameState.collectedFruits, weighted by the level's fruit
 * probabilities (uniform without them).
 * <p>
 * Rules the board runs:
 * <ul>
 * <li>updateFruits: a +moves pickup with an empty cell beside it (Up, Down, Left, Right) is
 * collected. Then each column splits into segments between holes and Land elements that do not
 * fall; the uncaged fruits of a segment drop to its bottom and new random fruits fill its top, each
 * coming in from as many cells above as there are new fruits in the segment. isFruitsDone: the last
 * pass changed nothing.</li>
 * <li>updateWater: wet water cells not announced yet fire (sources on the first step); a dry water
 * cell whose Land element was ever destroyed turns wet when a water cell beside it is wet, one ring
 * per step; a seed on or beside a wet cell is watered. isWaterDone: the last step changed
 * nothing.</li>
 * <li>prepareRound: every rotating flower counts the round and turns when its count is reached.</li>
 * <li>updateBoard, inside the given sub-board: when no mushroom was hit, the mushrooms take one
 * random plain fruit beside them; when no vine was removed since the last finishRound, the vines
 * take one random free fruit beside them.</li>
 * <li>finishRound: clears the mushroom hit and notes the vines left.</li>
 * </ul>
 */
public class ElementBoard {
    private int columns;
    private int rows;
    private float width;
    private float height;
    /**
     * Row-major: the cell at column c and row r is at index r * columns + c, and row 0 is the
     * map's top row.
     */
    private BoardCell[] cells;
    /**
     * Sub-boards from the Boards group, or one tracker covering the whole grid when the map has
     * none.
     */
    private final Array<TargetTracker> boards = new Array<>();
    private final Array<TargetTracker> goldenAreas = new Array<>();
    private final Array<Image> elementImages = new Array<>();
    private String backgroundPath;
    private Image background;
    /**
     * Tutorial steps from the Guide group, in map order; null when the map has no Guide objects.
     */
    private ElementSlot roundPlan;
    /**
     * Told of every fruit that fill creates, together with the number created in that segment.
     */
    private EventMapper<ElementFruit, Integer> fruitCountListener;
    /**
     * Receives the fruit cell picked for the vines in updateBoard; while it is null, vines never
     * spread.
     */
    private EventHandler<BoardCell> hoverListener;
    /**
     * Receives the fruit cell picked for the mushrooms in updateBoard; while it is null, mushrooms
     * never act.
     */
    private EventHandler<BoardCell> tapListener;
    /**
     * Starts true, so a board that has not run a pass yet reads as settled.
     */
    private boolean fruitsDone = true;
    private boolean waterDone = true;
    /**
     * Set from outside when a mushroom is hit; finishRound clears it.
     */
    private boolean mushroomHit;
    /**
     * The vine count at the last finishRound, or at load; updateBoard compares the current count
     * against it.
     */
    private int vineCount;

    public static ElementBoard load(String path) {
        XmlReader.Element map = new XmlReader().parse(Gdx.files.internal(Assets.assetRoot + "/" + path));
        ElementBoard board = new ElementBoard();
        // Map size in cells and tile size in map pixels; the tile size turns object boxes and
        // image offsets into board positions.
        board.columns = map.getIntAttribute("width");
        board.rows = map.getIntAttribute("height");
        board.width = map.getFloatAttribute("tilewidth");
        board.height = map.getFloatAttribute("tileheight");

        Array<int[]> layers = new Array<>();
        int[] land = null;
        for (XmlReader.Element layer : map.getChildrenByName("layer")) {
            // Each tile layer is CSV of gids in row-major order, one per cell; the Land layer's
            // array is also kept to find the holes.
            String[] csv = layer.getChildByName("data").getText().split(",");
            int[] gids = new int[csv.length];
            for (int i = 0; i < csv.length; i++) {
                gids[i] = Integer.parseInt(csv[i].trim());
            }
            layers.add(gids);
            if ("Land".equals(layer.getAttribute("name"))) {
                land = gids;
            }
        }
        board.cells = new BoardCell[board.columns * board.rows];
        for (int i = 0; i < board.cells.length; i++) {
            // Turns an index into a position: with 9 columns, index 20 is column 2, row 2. A Land
            // gid of 0 makes the cell a hole.
            board.cells[i] = new BoardCell(board, i % board.columns, i / board.columns, land[i] == 0);
        }
        // Layers are applied in file order and create decides each element's level, so a gid lands
        // in its own slot whichever layer holds it. A later layer replaces an earlier element on
        // the same level, and holes take nothing.
        for (int[] gids : layers) {
            for (int i = 0; i < gids.length; i++) {
                if (gids[i] != 0 && !board.cells[i].isEmpty()) {
                    board.cells[i].setElement(create(gids[i]));
                }
            }
        }

        XmlReader.Element properties = map.getChildByName("properties");
        if (properties != null) {
            for (XmlReader.Element property : properties.getChildrenByName("property")) {
                if ("background".equals(property.getAttribute("name"))) {
                    board.backgroundPath = property.getAttribute("value");
                }
            }
        }
        // Object groups other than Boards, Golden and Guide are ignored.
        for (XmlReader.Element group : map.getChildrenByName("objectgroup")) {
            String name = group.getAttribute("name");
            for (XmlReader.Element object : group.getChildrenByName("object")) {
                if ("Boards".equals(name)) {
                    board.boards.add(board.createTracker(object));
                } else if ("Golden".equals(name)) {
                    board.goldenAreas.add(board.createTracker(object));
                } else if ("Guide".equals(name)) {
                    if (board.roundPlan == null) {
                        board.roundPlan = new ElementSlot();
                    }
                    board.roundPlan.getItems().add(board.createItem(object));
                }
            }
        }
        for (XmlReader.Element layer : map.getChildrenByName("imagelayer")) {
            Image image = SceneUtils.createImage(layer.getChildByName("image").getAttribute("source"));
            // Tiled measures y down from the top and scene2d measures it up from the bottom: with
            // 9 rows of 80, offsety 100 and a 200-high image, y is 720 - 100 - 200 = 420.
            image.setPosition(layer.getFloatAttribute("offsetx", 0),
                    board.rows * board.height - layer.getFloatAttribute("offsety", 0) - image.getHeight());
            board.elementImages.add(image);
        }
        if (board.boards.size == 0) {
            board.boards.add(new TargetTracker(board, 0, 0, board.columns, board.rows));
        }
        // A baseline, so the first updateBoard compares against the vines placed at load.
        board.vineCount = board.countVines();
        return board;
    }

    private static ElementBase create(int gid) {
        // kind is the tens and param the units; 34 is kind 3, param 4, a cage-caged fruit of type
        // 4.
        int kind = gid / 10;
        int param = gid % 10;
        // Checked before the fruit branch, because 1 would otherwise become a plain fruit of type
        // 1.
        if (gid == 1) {
            return new ElementFruit(randomFruitType());
        }
        if (gid < 100) {
            ElementFruit fruit = new ElementFruit(param);
            if (kind == 2) {
                fruit.setCageType(ElementFruit.CageType.Vine);
            } else if (kind == 3) {
                fruit.setCageType(ElementFruit.CageType.Cage);
            } else if (kind > 3) {
                fruit.setCageType(ElementFruit.CageType.Cover);
                // Cover fruits carry kind - 3 covers; 53 is a fruit of type 3 under 2 covers.
                fruit.setCoverCount(kind - 3);
            }
            return fruit;
        }
        switch (kind) {
            case 10:
                return new ElementKey(param);
            case 11:
                return new ElementSpecialFruit(param);
            case 12:
                return new TiliElement(param);
            case 13:
                return new LockedElement();
            case 14:
                return new GroundElement(param);
            case 15:
                // Units 1 gives a stone; any other units digit gives a spacer.
                return param == 1 ? new StoneElement() : new SpacerElement();
            case 16:
                return new FallingItem();
            case 17:
                return new RotatingElement(param);
            case 20:
                return new LitukuaiElement();
            case 21:
                // The flag is true only for units 2, that is gid 212.
                return new FruitEvent(param == 2);
            case 22:
                return new GroundCover(param);
            default:
                // Any other tens, such as 18 or 19, throws and stops the load.
                throw new IllegalArgumentException("unknown gid " + gid);
        }
    }

    private static int randomFruitType() {
        int[] types = GameState.collectedFruits;
        int[] weights = GameState.currentLevelConfig.getFruitProbabilities();
        // The weights choose an index into collectedFruits, so they match the fruits by position;
        // with fruits {2, 4, 5} and no weights, each of the three is equally likely.
        return types[weights == null ? MathUtil.randomInt(types.length) : MathUtil.weightedIndex(weights)];
    }

    private TargetTracker createTracker(XmlReader.Element object) {
        // Converts the object box from map pixels to cells, truncating: with 80-pixel tiles, x 160
        // and width 400 give column 2 and 5 columns.
        return new TargetTracker(this, (int) (object.getFloatAttribute("x") / width),
                (int) (object.getFloatAttribute("y") / height),
                (int) (object.getFloatAttribute("width") / width),
                (int) (object.getFloatAttribute("height") / height));
    }

    /**
     * A Guide object: its position is the bubble's anchor (turned to y up); cells and path are
     * "column,row" pairs joined by ';', bombs "column,row,BombType" triples.
     */
    private ElementSlot.Item createItem(XmlReader.Element object) {
        ElementSlot.Item item = new ElementSlot.Item();
        // The anchor's y is flipped to point up: with 9 rows of 80 and object y 100, it becomes
        // 620.
        item.anchor.set(object.getFloatAttribute("x"), rows * height - object.getFloatAttribute("y"));
        XmlReader.Element properties = object.getChildByName("properties");
        for (XmlReader.Element property : properties.getChildrenByName("property")) {
            // Takes the value attribute, or the element's text when the attribute is absent, where
            // Tiled keeps multi-line properties.
            String value = property.getAttribute("value", property.getText());
            switch (property.getAttribute("name")) {
                case "text":
                    item.text = value;
                    break;
                case "flip":
                    item.flip = Boolean.parseBoolean(value);
                    break;
                case "focus":
                    item.focus = Integer.parseInt(value);
                    break;
                case "step":
                    item.step = Integer.parseInt(value);
                    break;
                case "cells":
                    readCells(value, item.cells);
                    break;
                case "path":
                    readCells(value, item.path);
                    break;
                case "bombs":
                    for (String spot : value.split(";")) {
                        String[] parts = spot.trim().split(",");
                        ElementSlot.BombSpot bombSpot = new ElementSlot.BombSpot();
                        // A spot off the grid gets a null cell; an unknown bomb name throws from
                        // valueOf.
                        bombSpot.cell = getCell(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()));
                        bombSpot.bombType = FruitBombType.valueOf(parts[2].trim());
                        item.bombSpots.add(bombSpot);
                    }
                    break;
                default:
                    // Unknown property names are ignored.
                    break;
            }
        }
        return item;
    }

    private void readCells(String value, Array<BoardCell> out) {
        for (String pair : value.split(";")) {
            String[] parts = pair.trim().split(",");
            // Pairs off the grid are added as null.
            out.add(getCell(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim())));
        }
    }

    public int getRows() {
        return rows;
    }

    public int getColumns() {
        return columns;
    }

    /**
     * The cell at that column and row (holes included), or null outside the grid.
     */
    public BoardCell getCell(int column, int row) {
        if (column < 0 || row < 0 || column >= columns || row >= rows) {
            return null;
        }
        return cells[row * columns + column];
    }

    /**
     * The tile width in map units.
     */
    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public Array<TargetTracker> getTrackers() {
        return boards;
    }

    public Array<TargetTracker> getGoldenAreas() {
        return goldenAreas;
    }

    public Array<Image> getElementImages() {
        return elementImages;
    }

    public Image getBackground() {
        // Created on the first call and kept; null when the map had no background property.
        if (background == null && backgroundPath != null) {
            background = SceneUtils.createImage(backgroundPath);
        }
        return background;
    }

    public ElementSlot getRoundPlan() {
        return roundPlan;
    }

    public void setFruitCountListener(EventMapper<ElementFruit, Integer> listener) {
        this.fruitCountListener = listener;
    }

    public void setHoverListener(EventHandler<BoardCell> listener) {
        this.hoverListener = listener;
    }

    public void setTapListener(EventHandler<BoardCell> listener) {
        this.tapListener = listener;
    }

    /**
     * One settling pass: pickups are handled first, then every column is packed and topped up.
     * With 9 rows and a hole at row 3, rows 8 to 4 form one segment and rows 2 to 0 another, each
     * filled on its own.
     */
    public void updateFruits() {
        boolean changed = false;
        for (BoardCell cell : cells) {
            ElementBase element = cell.getElement(ElementLevel.Land);
            // A pickup fires when a playable cell beside it has no Land element.
            if (element instanceof TiliElement && beside(cell, c -> c.getElement(ElementLevel.Land) == null)) {
                changed |= element.fire();
            }
        }
        for (int column = 0; column < columns; column++) {
            // Scans upward for the lowest cell of each segment, then moves top up while the cell
            // above also falls.
            for (int bottom = rows - 1; bottom >= 0; bottom--) {
                if (falls(getCell(column, bottom))) {
                    int top = bottom;
                    while (top > 0 && falls(getCell(column, top - 1))) {
                        top--;
                    }
                    changed |= fill(column, top, bottom);
                    // Jumps past the segment; the loop's decrement then skips the non-falling cell
                    // at top - 1.
                    bottom = top;
                }
            }
        }
        // Any pickup, move or new fruit in this pass leaves the board unsettled.
        fruitsDone = !changed;
    }

    /**
     * Whether the cell belongs to a fall segment: part of the board, with no Land element or one
     * that falls.
     */
    private static boolean falls(BoardCell cell) {
        if (cell.isEmpty()) {
            return false;
        }
        ElementBase element = cell.getElement(ElementLevel.Land);
        // By precedence, a cell falls when it has no Land element or holds an ElementFruit whose
        // isMovable is true; any other Land element ends the segment.
        return element == null || element instanceof ElementFruit && ((ElementFruit) element).isMovable();
    }

    /**
     * Packs the segment's Land elements to its bottom in their order, then fills the rows left at
     * its top. For a segment of rows 2 to 6 with fruits at 2 and 4: the fruit at 4 moves to 6 via
     * [5, 6], the fruit at 2 moves to 5 via [3, 4, 5], and rows 2 to 4 get 3 new fruits.
     */
    private boolean fill(int column, int top, int bottom) {
        boolean changed = false;
        int target = bottom;
        // Goes bottom-up with target as the next free row, so an element never jumps over another
        // and the target slot is always empty.
        for (int row = bottom; row >= top; row--) {
            ElementBase element = getCell(column, row).getElement(ElementLevel.Land);
            if (element != null) {
                if (row != target) {
                    Array<BoardCell> path = new Array<>();
                    for (int r = row + 1; r <= target; r++) {
                        path.add(getCell(column, r));
                    }
                    // Detach comes before setElement, because setElement alone would leave the old
                    // slot still pointing at the element.
                    element.detach();
                    getCell(column, target).setElement(element);
                    // The path lists each cell passed and the landing cell, from top to bottom.
                    element.moved(path);
                    changed = true;
                }
                target--;
            }
        }
        // Rows top through target are empty now; count is the number of new fruits this segment
        // gets, and is 0 when the segment is full.
        int count = target - top + 1;
        for (int row = top; row <= target; row++) {
            ElementFruit fruit = new ElementFruit(randomFruitType());
            getCell(column, row).setElement(fruit);
            if (fruitCountListener != null) {
                // Every new fruit of the segment is reported with the same count.
                fruitCountListener.apply(fruit, count);
            }
        }
        // A full segment in which nothing moved reports no change.
        return changed || count > 0;
    }

    public boolean isFruitsDone() {
        return fruitsDone;
    }

    /**
     * Gathers the water cells to fire before firing any, so all tests see the state at the start
     * of the step. A cell turned wet in this step is not seen by its neighbours until the next
     * call, so water spreads one ring per call.
     */
    public void updateWater() {
        boolean changed = false;
        Array<ElementBase> turning = new Array<>();
        for (BoardCell cell : cells) {
            ElementBase base = cell.getElement(ElementLevel.Base);
            // By precedence, the cell fires when it is already wet, or when it is cleared and next
            // to a wet cell.
            if (base instanceof FruitEvent
                    && (((FruitEvent) base).isWet() || cell.cleared && beside(cell, ElementBoard::isWet))) {
                turning.add(base);
            }
        }
        for (ElementBase water : turning) {
            changed |= water.fire();
        }
        for (BoardCell cell : cells) {
            ElementBase land = cell.getElement(ElementLevel.Land);
            // Seeds are checked after all water cells have fired, so they see this step's water
            // changes.
            if (land instanceof FallingItem && (isWet(cell) || beside(cell, ElementBoard::isWet))) {
                changed |= land.fire();
            }
        }
        waterDone = !changed;
    }

    private static boolean isWet(BoardCell cell) {
        ElementBase base = cell.getElement(ElementLevel.Base);
        return base instanceof FruitEvent && ((FruitEvent) base).isWet();
    }

    /**
     * Whether a board cell beside this one (Up, Down, Left, Right) passes the test.
     */
    private static boolean beside(BoardCell cell, Predicate<BoardCell> test) {
        for (Direction direction : Directions.fourDirections) {
            BoardCell next = cell.getNeighbor(direction);
            // Off-grid neighbours and holes never count.
            if (next != null && !next.isEmpty() && test.test(next)) {
                return true;
            }
        }
        return false;
    }

    public boolean isWaterDone() {
        return waterDone;
    }

    public boolean isMushroomHit() {
        return mushroomHit;
    }

    public void setMushroomHit(boolean mushroomHit) {
        this.mushroomHit = mushroomHit;
    }

    public void prepareRound() {
        // Collected first, so each flower present at the start fires exactly once, whatever its
        // firing changes on the board.
        Array<ElementBase> flowers = new Array<>();
        for (BoardCell cell : cells) {
            if (cell.getElement(ElementLevel.Land) instanceof RotatingElement) {
                flowers.add(cell.getElement(ElementLevel.Land));
            }
        }
        for (ElementBase flower : flowers) {
            flower.fire();
        }
    }

    /**
     * Runs both spreading rules inside the given tracker's cells only; each rule picks at most one
     * cell at random and hands it to its listener.
     */
    public void updateBoard(TargetTracker current) {
        // Mushrooms act only in rounds where no mushroom was hit and a tap listener is set.
        if (!mushroomHit && tapListener != null) {
            Array<BoardCell> prey = new Array<>();
            for (BoardCell cell : current.getCells()) {
                ElementBase land = cell.getElement(ElementLevel.Land);
                // Mushroom prey is a fruit that is neither a key nor locked and has a
                // LockedElement beside it; special fruits may be picked here.
                if (land instanceof ElementFruit && !(land instanceof ElementKey)
                        && !((ElementFruit) land).isLocked()
                        && beside(cell, c -> c.getElement(ElementLevel.Land) instanceof LockedElement)) {
                    prey.add(cell);
                }
            }
            if (prey.size > 0) {
                tapListener.handle(prey.get(MathUtil.randomInt(prey.size)));
            }
        }
        // Vines spread unless their count has dropped since the last finishRound: with a baseline
        // of 4, a round at 3 vines skips spreading, while a round at 4 or more spreads.
        if (countVines() >= vineCount && hoverListener != null) {
            Array<BoardCell> prey = new Array<>();
            for (BoardCell cell : current.getCells()) {
                ElementBase land = cell.getElement(ElementLevel.Land);
                // Vine prey also excludes special fruits.
                if (land instanceof ElementFruit && !(land instanceof ElementKey)
                        && !(land instanceof ElementSpecialFruit) && !((ElementFruit) land).isLocked()
                        && beside(cell, ElementBoard::isVine)) {
                    prey.add(cell);
                }
            }
            if (prey.size > 0) {
                hoverListener.handle(prey.get(MathUtil.randomInt(prey.size)));
            }
        }
    }

    private static boolean isVine(BoardCell cell) {
        ElementBase land = cell.getElement(ElementLevel.Land);
        // A vine is a fruit that reports isFrozen.
        return land instanceof ElementFruit && ((ElementFruit) land).isFrozen();
    }

    /**
     * Must run after updateBoard, since it clears the hit flag and resets the vine baseline that
     * updateBoard reads.
     */
    public void finishRound() {
        mushroomHit = false;
        vineCount = countVines();
    }

    private int countVines() {
        int count = 0;
        for (BoardCell cell : cells) {
            if (isVine(cell)) {
                count++;
            }
        }
        return count;
    }
}
