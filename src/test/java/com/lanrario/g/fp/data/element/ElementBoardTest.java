/*
 * Checks the shipped levels and the board rules by loading maps directly into an ElementBoard,
 * with no game layer involved. Every board comes through load, which first sets GameState's level
 * id, config and fruit pool and then reads the level's tmx map. The first test walks every cell of
 * every level and compares the counts it gathers with each level type's target. The other tests
 * drive one board at a time through updateFruits, updateWater, updateBoard, prepareRound and
 * finishRound, and watch the results through listeners bound to elements or to the board.
 */
package com.lanrario.g.fp.data.element;

import static org.junit.Assert.*;

import com.badlogic.gdx.utils.Array;
import com.lanrario.g.fp.config.LevelConfig;
import com.lanrario.g.fp.data.Direction;
import com.lanrario.g.fp.data.Directions;
import com.lanrario.g.fp.data.ElementLevel;
import com.lanrario.g.fp.data.LevelType;
import com.lanrario.g.fp.data.element.ts.*;
import com.lanrario.g.fp.game.EliminateRules;
import com.lanrario.g.fp.state.GameState;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import org.junit.BeforeClass;
import org.junit.Test;
import p.sunmes.les.GdxTestSupport;
import p.sunmes.les.res.DataLoader;

/** The shipped levels and the rules the board runs: chains, bombs, falls, water, mushrooms, vines, flowers. */
public class ElementBoardTest {
    /**
     * Level configs keyed by id, filled once before any test and only read afterwards; the level
     * test expects the keys to run 1..size with no gaps.
     */
    private static Map<Integer, LevelConfig> levels;

    @BeforeClass
    public static void start() {
        // The Gdx test backend has to be up before DataLoader reads files; register tells the
        // loader to parse data/level.txt into LevelConfig, so it has to come before getAll.
        GdxTestSupport.start();
        DataLoader.instance().register("data/level.txt", LevelConfig.class);
        levels = DataLoader.instance().getAll(LevelConfig.class);
    }

    private static ElementBoard load(int id) {
        // GameState is static and shared, so every load overwrites what an earlier test left. This
        // also resets collectedFruits to the level's own fruit types, undoing overrides such as
        // {6}.
        GameState.currentLevel = id;
        GameState.currentLevelConfig = levels.get(id);
        GameState.collectedFruits = levels.get(id).getFruitTypes();
        // The map path is built from the id, so id 7 reads levels/level_7.tmx.
        return ElementBoard.load("levels/level_" + id + ".tmx");
    }

    private static ElementBase land(ElementBoard board, int column, int row) {
        return board.getCell(column, row).getElement(ElementLevel.Land);
    }

    @Test
    public void everyLevelLoadsWithAReachableGoal() {
        // These sets gather across all levels and are compared at the end with the full enums and
        // a fixed class list, so each level type, cage type and element kind must appear in at
        // least one level.
        Set<LevelType> types = EnumSet.noneOf(LevelType.class);
        Set<Class<?>> kinds = new HashSet<>();
        Set<ElementFruit.CageType> cages = EnumSet.noneOf(ElementFruit.CageType.class);
        for (int id = 1; id <= levels.size(); id++) {
            LevelConfig config = levels.get(id);
            assertNotNull("level ids run 1..N", config);
            ElementBoard board = load(id);
            types.add(config.getType());
            // Per-level tallies: seeds feed the Flower check, soil the Collect check, covers the
            // Destroy check and locks the UnLock check.
            int seeds = 0, soil = 0, covers = 0, locks = 0;
            for (int row = 0; row < board.getRows(); row++) {
                for (int column = 0; column < board.getColumns(); column++) {
                    BoardCell cell = board.getCell(column, row);
                    // An empty cell is a hole in the board shape and holds nothing to check.
                    if (cell.isEmpty()) {
                        continue;
                    }
                    ElementBase land = cell.getElement(ElementLevel.Land);
                    assertNotNull("every board cell starts with a Land element", land);
                    // Records the concrete class on every layer of the cell, not only Land, so
                    // Base and BaseUp kinds such as soil and water tiles are counted too.
                    for (ElementLevel level : ElementLevel.values()) {
                        if (cell.getElement(level) != null) {
                            kinds.add(cell.getElement(level).getClass());
                        }
                    }
                    if (land instanceof ElementFruit) {
                        ElementFruit fruit = (ElementFruit) land;
                        cages.add(fruit.getCageType());
                        covers += fruit.getCageType() == ElementFruit.CageType.Cover ? 1 : 0;
                        // A cage counts only when some neighbour in any Direction holds a key of
                        // the same fruit type; a key of another type does not count.
                        if (fruit.getCageType() == ElementFruit.CageType.Cage) {
                            locks++;
                            boolean key = false;
                            for (Direction d : Direction.values()) {
                                BoardCell next = cell.getNeighbor(d);
                                ElementBase near = next == null ? null : next.getElement(ElementLevel.Land);
                                key |= near instanceof ElementKey
                                        && ((ElementKey) near).getFruitType() == fruit.getFruitType();
                            }
                            assertTrue("a cage has a key of its type beside it", key);
                        }
                    }
                    if (land instanceof FallingItem) {
                        seeds++;
                    }
                    // Soil is a LitukuaiElement on the Base layer, and the test allows it only
                    // under a fruit.
                    if (cell.getElement(ElementLevel.Base) instanceof LitukuaiElement) {
                        soil++;
                        assertTrue("soil lies under fruits", land instanceof ElementFruit);
                    }
                    // A rotating element moves the ring of cells around it, so all eight
                    // neighbours must exist and be non-empty.
                    if (land instanceof RotatingElement) {
                        for (Direction d : Directions.eightDirections) {
                            assertFalse(cell.getNeighbor(d) == null || cell.getNeighbor(d).isEmpty());
                        }
                    }
                }
            }
            switch (config.getType()) {
                case Fruits:
                    // Fruits levels: target[0] is a fruit type that has to be in the level's pool,
                    // or it could never appear on the board.
                    for (int[] target : config.getFruitTargets()) {
                        assertTrue(java.util.Arrays.stream(config.getFruitTypes()).anyMatch(t -> t == target[0]));
                    }
                    break;
                case Flower:
                    assertEquals(config.getTargetCount(), seeds);
                    // To test the water path, every fruit standing on a FruitEvent tile is
                    // destroyed first, leaving the path clear for the water.
                    for (int row = 0; row < board.getRows(); row++) {
                        for (int column = 0; column < board.getColumns(); column++) {
                            if (board.getCell(column, row).getElement(ElementLevel.Base) instanceof FruitEvent
                                    && land(board, column, row) instanceof ElementFruit) {
                                land(board, column, row).destroy();
                            }
                        }
                    }
                    // A one-element array lets the lambda add to the count; only seeds in the
                    // first tracker's cells are listened to.
                    final int[] watered = {0};
                    for (BoardCell cell : board.getTrackers().get(0).getCells()) {
                        if (cell.getElement(ElementLevel.Land) instanceof FallingItem) {
                            ((FallingItem) cell.getElement(ElementLevel.Land)).bindListener(s -> watered[0]++);
                        }
                    }
                    // Water advances only through updateWater calls; the loop runs at least once
                    // and stops when the board reports it done. In every Flower level, that has to
                    // water each seed exactly once.
                    do {
                        board.updateWater();
                    } while (!board.isWaterDone());
                    assertEquals("clearing the water path waters every seed", seeds, watered[0]);
                    break;
                case Golden:
                    // Golden levels: one golden area per target, and every cell of every area has
                    // to sit on soil.
                    assertEquals(config.getTargetCount(), board.getGoldenAreas().size);
                    for (TargetTracker area : board.getGoldenAreas()) {
                        for (int y = 0; y < area.getRowCount(); y++) {
                            for (int x = 0; x < area.getColumnCount(); x++) {
                                assertTrue(area.getCell(x, y).getElement(ElementLevel.Base) instanceof LitukuaiElement);
                            }
                        }
                    }
                    break;
                case Collect:
                    assertEquals(config.getTargetCount(), soil);
                    break;
                case Destroy:
                    assertEquals(config.getTargetCount(), covers);
                    break;
                case UnLock:
                    assertEquals(config.getTargetCount(), locks);
                    break;
            }
        }
        assertEquals(EnumSet.allOf(LevelType.class), types);
        assertEquals(EnumSet.allOf(ElementFruit.CageType.class), cages);
        for (Class<?> kind : new Class<?>[]{ElementFruit.class, ElementKey.class, ElementSpecialFruit.class,
                TiliElement.class, LockedElement.class, GroundElement.class, StoneElement.class, SpacerElement.class,
                LitukuaiElement.class, GroundCover.class, FruitEvent.class, FallingItem.class, RotatingElement.class}) {
            assertTrue(kind.getSimpleName(), kinds.contains(kind));
        }
        // Level 1's first round-plan item is the tutorial move. Each step of its path must be
        // adjacent to the one before it and hold the same fruit type as the first, so that the
        // guided path is a legal chain.
        ElementSlot.Item step = load(1).getRoundPlan().getItems().first();
        for (int i = 1; i < step.path.size; i++) {
            assertTrue(step.path.get(i - 1).isAdjacent(step.path.get(i)));
            assertEquals(((ElementFruit) step.path.get(0).getElement(ElementLevel.Land)).getFruitType(),
                    ((ElementFruit) step.path.get(i).getElement(ElementLevel.Land)).getFruitType());
        }
    }

    @Test
    public void chainLinksAndBombReach() {
        ElementBoard board = load(2);
        BoardCell cell = board.getCell(3, 3);
        // Adjacency includes diagonals, as in (3,3)-(4,4), but excludes the cell itself and cells
        // two columns away.
        assertTrue(cell.isAdjacent(board.getCell(4, 4)));
        assertTrue(cell.isAdjacent(board.getCell(3, 2)));
        assertFalse(cell.isAdjacent(cell));
        assertFalse(cell.isAdjacent(board.getCell(5, 3)));
        assertSame(board.getCell(3, 2), cell.getNeighbor(Direction.Up));
        // getNeighbor gives null off the board; (0,0) has nothing up and to the left.
        assertNull(board.getCell(0, 0).getNeighbor(Direction.UpLeft));

        BoardCell corner = board.getCell(0, 1);
        // Blast range depends on the cell: the test expects 6 at (0,1) and 7 at (3,0).
        assertEquals(6, EliminateRules.getBlastRange(corner));
        assertEquals(7, EliminateRules.getBlastRange(board.getCell(3, 0)));
        assertTrue(board.getCell(0, 0).isEmpty());
        // Neither an empty cell nor a null cell can be eliminated, so callers can pass off-board
        // neighbours straight in.
        assertFalse(EliminateRules.canEliminate(board.getCell(0, 0), false));
        assertFalse(EliminateRules.canEliminate(null, false));
        assertTrue(board.getTrackers().get(0).canSelect(board.getCell(2, 3), true));
        // A cell can be blocked even though its Land element is not solid.
        assertTrue(board.getCell(3, 5).isBlocked());
        assertFalse(land(board, 3, 5).isSolid());
        // A line blast from (0,3) to the right reaches the whole row, the stones included.
        int hit = 0;
        // Counts the cells within blast range to the right of (0,3) that canEliminate accepts. The
        // expected 6 includes the stones in that row.
        for (int i = 1; i <= EliminateRules.getBlastRange(board.getCell(0, 3)); i++) {
            hit += EliminateRules.canEliminate(board.getCell(0, 3).getNeighbor(Direction.Right, i), false) ? 1 : 0;
        }
        assertEquals(6, hit);
    }

    @Test
    public void fruitsFallAndNewOnesComeFromTheTop() {
        ElementBoard board = load(2);
        // With the pool narrowed to type 6, any fruit that enters from the top can be told apart
        // from the fruits already on the board.
        GameState.collectedFruits = new int[]{6};
        ElementFruit top = (ElementFruit) land(board, 1, 0);
        ElementFruit second = (ElementFruit) land(board, 1, 1);
        final Array<BoardCell> path = new Array<>();
        // The fall listener gets the cells the fruit passes through. The expected path is (1,2)
        // then (1,3), a drop of two rows.
        second.bindListener((fruit, cells) -> path.addAll(cells));
        // Two cells are cleared in column 1, so (1,1) falls to (1,3), (1,0) falls to (1,2), and
        // new fruit fills from the top.
        land(board, 1, 2).destroy();
        land(board, 1, 3).destroy();
        // Below a stone a new fruit comes in for the cleared cell; the stone stays.
        ElementBase stone = land(board, 2, 3);
        land(board, 2, 4).destroy();
        final Array<Integer> offsets = new Array<>();
        board.setFruitCountListener((fruit, offset) -> offsets.add(offset));
        board.updateFruits();
        // One updateFruits call does not finish the refill; isFruitsDone turns true only after the
        // second call.
        assertFalse(board.isFruitsDone());
        assertSame(second, land(board, 1, 3));
        assertSame(top, land(board, 1, 2));
        assertEquals(Array.with(board.getCell(1, 2), board.getCell(1, 3)), path);
        assertEquals(6, ((ElementFruit) land(board, 1, 0)).getFruitType());
        assertEquals(6, ((ElementFruit) land(board, 2, 4)).getFruitType());
        assertSame(stone, land(board, 2, 3));
        // During the first update the fruit-count listener fires three times, with offsets 2, 2
        // and 1.
        assertEquals(Array.with(2, 2, 1), offsets);
        board.updateFruits();
        assertTrue(board.isFruitsDone());

        // A caged fruit stays put; the cell under it is filled from its own top.
        board = load(9);
        // Level 9: a fruit with a vine is not pulled down into the cleared cell below it, yet that
        // cell is still refilled.
        ElementFruit vine = (ElementFruit) land(board, 1, 3);
        land(board, 1, 4).destroy();
        board.updateFruits();
        assertSame(vine, land(board, 1, 3));
        assertNotNull(land(board, 1, 4));
        // So does a key (its view has no fall).
        board = load(5);
        ElementBase key = land(board, 1, 5);
        land(board, 1, 6).destroy();
        board.updateFruits();
        assertSame(key, land(board, 1, 5));
        assertNotNull(land(board, 1, 6));
    }

    @Test
    public void elementsLeaveCellsAndPickupsComeToAnEmptyNeighbour() {
        // Detaching each element before setting it into the other cell swaps two Land elements,
        // and getCell follows the element to its new cell.
        ElementBoard board = load(9);
        // Swapping by detach and set, as the shuffle does.
        BoardCell a = board.getCell(3, 0), b = board.getCell(4, 0);
        ElementBase ea = a.getElement(ElementLevel.Land), eb = b.getElement(ElementLevel.Land);
        ea.detach();
        b.setElement(ea);
        eb.detach();
        a.setElement(eb);
        assertSame(eb, a.getElement(ElementLevel.Land));
        assertSame(ea, b.getElement(ElementLevel.Land));
        assertSame(b, ea.getCell());

        final Array<TiliElement> picked = new Array<>();
        TiliElement tili = (TiliElement) land(board, 0, 7);
        // The pickup listener detaches the pickup itself, freeing its cell for a fruit.
        tili.bindListener(t -> {
            picked.add(t);
            t.detach();
        });
        // No neighbour of the pickup is empty yet, so updateFruits leaves it in place.
        board.updateFruits();
        assertEquals(0, picked.size);
        ElementFruit fruit = (ElementFruit) land(board, 1, 7);
        // destroy marks the fruit processed and inactive at once, before any board update runs.
        fruit.destroy();
        assertTrue(fruit.isProcessed());
        assertFalse(fruit.isActive());
        // With (1,7) cleared beside it, the pickup fires exactly once and a fruit takes its old
        // cell.
        board.updateFruits();
        assertEquals(Array.with(tili), picked);
        assertTrue(land(board, 0, 7) instanceof ElementFruit);
    }

    @Test
    public void waterSpreadsOverClearedCellsToSeeds() {
        ElementBoard board = load(7);
        final Array<BoardCell> wet = new Array<>();
        final Array<FallingItem> watered = new Array<>();
        // FruitEvent tiles in the first tracker report each cell they wet, and seeds report being
        // watered.
        for (BoardCell cell : board.getTrackers().get(0).getCells()) {
            if (cell.getElement(ElementLevel.Base) instanceof FruitEvent) {
                ((FruitEvent) cell.getElement(ElementLevel.Base)).bindListener(w -> wet.add(w.getCell()));
            }
            if (cell.getElement(ElementLevel.Land) instanceof FallingItem) {
                ((FallingItem) cell.getElement(ElementLevel.Land)).bindListener(watered::add);
            }
        }
        // The first step wets only the source at (3,0); the next step finds no cleared cell next
        // to wet water, so the water is done.
        board.updateWater();
        assertEquals(Array.with(board.getCell(3, 0)), wet);
        board.updateWater();
        assertTrue(board.isWaterDone());
        // Clearing (3,2) alone does nothing, because its only path back to the source runs through
        // the still-filled (3,1).
        land(board, 3, 2).destroy();
        board.updateWater();
        assertTrue("water needs a wet neighbour", board.isWaterDone());
        land(board, 3, 1).destroy();
        land(board, 3, 3).destroy();
        land(board, 2, 3).destroy();
        // With (3,1) cleared the water moves one cell per update: two calls wet (3,1) and then
        // (3,2).
        board.updateWater();
        board.updateWater();
        assertEquals(Array.with(board.getCell(3, 0), board.getCell(3, 1), board.getCell(3, 2)), wet);
        assertEquals(0, watered.size);
        // Two more updates carry the water on to (1,3); the seed there is watered once, and the
        // following update finds nothing left to spread.
        board.updateWater();
        board.updateWater();
        assertEquals(1, watered.size);
        assertSame(board.getCell(1, 3), watered.first().getCell());
        board.updateWater();
        assertTrue(board.isWaterDone());
    }

    @Test
    public void mushroomsVinesAndFlowersAtRoundEnd() {
        ElementBoard board = load(8);
        final Array<BoardCell> eaten = new Array<>();
        // The tap listener receives each cell a mushroom spreads onto.
        board.setTapListener(eaten::add);
        TargetTracker play = board.getTrackers().get(0);
        // A whole round runs prepareRound, updateBoard and finishRound. Without a hit, one fruit
        // that shares a side with a mushroom is taken.
        board.prepareRound();
        board.updateBoard(play);
        board.finishRound();
        assertEquals(1, eaten.size);
        BoardCell prey = eaten.first();
        assertTrue(prey.getElement(ElementLevel.Land) instanceof ElementFruit);
        boolean besideMushroom = false;
        for (Direction d : Directions.fourDirections) {
            BoardCell next = prey.getNeighbor(d);
            besideMushroom |= next != null && next.getElement(ElementLevel.Land) instanceof LockedElement;
        }
        assertTrue(besideMushroom);
        // A hit flag set during the round blocks spreading, and finishRound clears the flag again.
        board.setMushroomHit(true);
        board.updateBoard(play);
        assertEquals("a hit mushroom does not spread", 1, eaten.size);
        board.finishRound();
        assertFalse(board.isMushroomHit());

        board = load(9);
        final Array<BoardCell> grown = new Array<>();
        // The hover listener receives each cell a vine grows onto and sets the Vine cage on it
        // itself, so later rounds find that vine on the board.
        board.setHoverListener(cell -> {
            grown.add(cell);
            ((ElementFruit) cell.getElement(ElementLevel.Land)).setCageType(ElementFruit.CageType.Vine);
        });
        play = board.getTrackers().get(0);
        board.updateBoard(play);
        board.finishRound();
        assertEquals(1, grown.size);
        ((ElementFruit) land(board, 1, 3)).setCageType(ElementFruit.CageType.None);
        board.updateBoard(play);
        assertEquals("no spread in a round that removed a vine", 1, grown.size);
        board.finishRound();
        board.updateBoard(play);
        assertEquals(2, grown.size);

        board = load(10);
        final Array<BoardCell> turned = new Array<>();
        RotatingElement flower = (RotatingElement) land(board, 3, 3);
        flower.bindListener(turned::add);
        // Every prepareRound advances the flower's counter. After two rounds it stands at 2 with
        // no turn; the third round turns the ring once and resets the counter to 0.
        board.prepareRound();
        board.prepareRound();
        assertEquals(0, turned.size);
        assertEquals(2, flower.getCurrent());
        board.prepareRound();
        assertEquals(Array.with(board.getCell(3, 3)), turned);
        assertEquals(0, flower.getCurrent());
    }
}
