/*
 * Plays levels through a real GameLayer on the headless stage set up by GameLayerRoundTest. open
 * replaces whatever the stage showed with a new layer for one level. drag turns a path of cells
 * into touchDown, touchDragged and touchUp events, letting the stage act between them. For
 * automatic play, findChain and extend search the board for the most useful chain of same-type
 * fruits, and goalLeft reads what the HUD says remains. The tests check each element's behaviour,
 * that every level is winnable by this search within its moves, and that the tutorial accepts only
 * its guided path.
 */
package com.lanrario.game.fp.layers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.lanrario.fruitparty.achieve.FruitView;
import com.lanrario.g.fp.achieve.LockedView;
import com.lanrario.g.fp.config.LevelConfig;
import com.lanrario.g.fp.data.Direction;
import com.lanrario.g.fp.data.ElementLevel;
import com.lanrario.g.fp.data.FruitBombType;
import com.lanrario.g.fp.data.element.BoardCell;
import com.lanrario.g.fp.data.element.ElementBase;
import com.lanrario.g.fp.data.element.ElementSlot;
import com.lanrario.g.fp.data.element.ts.ElementFruit;
import com.lanrario.g.fp.data.element.ts.ElementKey;
import com.lanrario.g.fp.data.element.ts.GroundElement;
import com.lanrario.g.fp.data.element.ts.LockedElement;
import com.lanrario.g.fp.data.element.ts.TiliElement;
import com.lanrario.g.fp.state.GameData;
import com.lanrario.g.fp.state.GameState;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Map;

import p.sunmes.les.actor.NumberLabel;
import p.sunmes.les.res.DataLoader;

/**
 * Board elements, each level type's goal and the tutorial, played through GameLayer with drags on
 * the headless stage.
 */
public class ElementJobsTest {

    @BeforeClass
    public static void startGame() {
        GameLayerRoundTest.startGame();
    }

    @After
    public void freshMap() {
        // Won levels leave their stars; other tests start from a fresh map.
        GameData.getInstance().getLevelRecords().clear();
    }

    /**
     * GameState must hold the level before GameLayer is built. Clearing the stage root leaves the
     * new layer as the only thing that receives the touches.
     */
    static GameLayer open(int id) {
        GameState.currentLevel = id;
        GameState.currentLevelConfig = DataLoader.instance().get(LevelConfig.class, id);
        GameLayer layer = new GameLayer();
        GameLayerRoundTest.stage.getRoot().clearChildren();
        GameLayerRoundTest.stage.addActor(layer);
        GameLayerRoundTest.idle(layer);
        return layer;
    }

    static ElementBase land(GameLayer layer, int column, int row) {
        return layer.levelData.getCell(column, row).getElement(ElementLevel.Land);
    }

    /** The player's finger over the cells in order: down on the first, over the others, up. */
    static void drag(GameLayer layer, Array<BoardCell> path) {
        Vector2 p = new Vector2();
        for (int i = 0; i < path.size; i++) {
            BoardCell cell = path.get(i);
            // Cell (x, y) plus 40 is the centre of an 80-pixel cell, converted from board-overlay
            // coordinates to stage and then to screen coordinates.
            layer.boardOverlay.localToStageCoordinates(p.set(cell.getX() + 40, cell.getY() + 40));
            GameLayerRoundTest.stage.stageToScreenCoordinates(p);
            if (i == 0) {
                GameLayerRoundTest.stage.touchDown((int) p.x, (int) p.y, 0, 0);
            } else {
                GameLayerRoundTest.stage.touchDragged((int) p.x, (int) p.y, 0);
            }
            // The stage fires the enter events while it acts.
            GameLayerRoundTest.act(0.05f);
        }
        // The finger lifts where it last was, on the final cell of the path; idle then lets the
        // layer settle.
        GameLayerRoundTest.stage.touchUp((int) p.x, (int) p.y, 0, 0);
        GameLayerRoundTest.idle(layer);
    }

    /**
     * Arguments come in column, row pairs, so drag(layer, 1, 4, 1, 5) visits (1,4) and then (1,5).
     */
    static void drag(GameLayer layer, int... columnRows) {
        Array<BoardCell> path = new Array<>();
        for (int i = 0; i < columnRows.length; i += 2) {
            path.add(layer.levelData.getCell(columnRows[i], columnRows[i + 1]));
        }
        drag(layer, path);
    }

    /** A cell is worth linking when it holds something the level's goal counts. */
    static int worth(GameLayer layer, BoardCell cell) {
        // Fruit types start at 1, so type - 1 indexes the layer's count arrays. A cell is worth 1
        // when its fruit is still short of its target, is a key, is caged or covered, or sits on a
        // Base or BaseUp tile.
        ElementFruit fruit = (ElementFruit) cell.getElement(ElementLevel.Land);
        int type = fruit.getFruitType() - 1;
        boolean goal = layer.fruitCounts[type] < layer.targetCounts[type] || fruit instanceof ElementKey
                || fruit.getCageType() == ElementFruit.CageType.Cage || fruit.getCageType() == ElementFruit.CageType.Cover
                || cell.getElement(ElementLevel.Base) != null || cell.getElement(ElementLevel.BaseUp) != null;
        return goal ? 1 : 0;
    }

    /**
     * Best chain and its score so far, shared by findChain and the recursive extend and reset at
     * the start of each search.
     */
    static Array<BoardCell> best;
    static int bestValue;

    /** The chain of up to max same-type fruits whose cells are worth most, the longest first. */
    static Array<BoardCell> findChain(GameLayer layer, int max) {
        best = null;
        bestValue = 0;
        // Every fruit cell is tried as a start. best stays null when the board has no chain of
        // three.
        for (BoardCell cell : layer.cells) {
            if (cell.getElement(ElementLevel.Land) instanceof ElementFruit) {
                extend(layer, Array.with(cell), worth(layer, cell), max);
            }
        }
        return best;
    }

    private static void extend(GameLayer layer, Array<BoardCell> chain, int value, int max) {
        // A score of value * 100 + length lets worth dominate and length break ties: two worthy
        // cells in a 3-chain score 203 and beat a worthless 9-chain at 9. With a strict
        // comparison, ties keep the chain found first.
        if (chain.size >= 3 && value * 100 + chain.size > bestValue) {
            bestValue = value * 100 + chain.size;
            best = new Array<>(chain);
        }
        int type = ((ElementFruit) chain.first().getElement(ElementLevel.Land)).getFruitType();
        for (Direction d : Direction.values()) {
            BoardCell next = chain.peek().getNeighbor(d);
            ElementBase e = next == null ? null : next.getElement(ElementLevel.Land);
            // The search grows from the last cell in all directions, stopping at max and never
            // revisiting a cell. It backtracks by pop after each branch, so chain is restored for
            // the caller.
            if (chain.size < max && e instanceof ElementFruit && ((ElementFruit) e).getFruitType() == type
                    && !chain.contains(next, true)) {
                chain.add(next);
                extend(layer, chain, value + worth(layer, next), max);
                chain.pop();
            }
        }
    }

    /** What the HUD says is left of the goal: the counts beside the fruit targets, or target - collected. */
    static int goalLeft(GameLayer layer) throws Exception {
        // NumberLabel keeps its shown text in a private field named text, read here by reflection.
        Field text = NumberLabel.class.getDeclaredField("text");
        text.setAccessible(true);
        int left = 0;
        for (Actor actor : layer.animLayer.getChildren()) {
            if (actor instanceof NumberLabel && actor != layer.movesLabel) {
                // The moves label is skipped. A label of the form "3/10" adds 10 - 3 = 7, and a
                // single number adds itself.
                String[] value = ((String) text.get(actor)).split("/");
                left += value.length == 1 ? Integer.parseInt(value[0])
                        : Integer.parseInt(value[1]) - Integer.parseInt(value[0]);
            }
        }
        return left;
    }

    @Test
    public void everyLevelIsWonWithinItsStepLimit() throws Exception {
        Map<Integer, LevelConfig> levels = DataLoader.instance().getAll(LevelConfig.class);
        for (int id = 1; id <= levels.size(); id++) {
            GameLayer layer = open(id);
            int left = goalLeft(layer);
            assertTrue(left > 0);
            while (!layer.gameOver) {
                // The layer's tutorial path is followed while it has one; otherwise up to nine
                // cells found by the search are played.
                drag(layer, layer.currentItem != null ? layer.currentItem.path : findChain(layer, 9));
                assertTrue("level " + id + ": the goal count never rises", goalLeft(layer) <= left);
                left = goalLeft(layer);
                // The layer must end the game on exactly the move that brings the goal to zero,
                // and not before.
                assertEquals("level " + id + " is won by the move that meets its goal", left == 0, layer.gameOver);
            }
            // A closed booster panel at game over is taken as a win rather than a loss.
            assertFalse("level " + id + " is won, not lost", layer.boosterPanel.isOpen());
            assertEquals("level " + id, 0, left);
        }
    }

    static FruitView view(GameLayer layer, ElementBase fruit) {
        return (FruitView) layer.findOrCreateActor(fruit);
    }

    static int count(GameLayer layer, Class<?> kind, ElementFruit.CageType cage) {
        int n = 0;
        for (BoardCell cell : layer.cells) {
            ElementBase e = cell.getElement(ElementLevel.Land);
            // With a cage type given, only fruits with that cage count; null counts every element
            // of the kind.
            n += kind.isInstance(e) && (cage == null || ((ElementFruit) e).getCageType() == cage) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void boardElementsWorkInTheirLevels() {
        // A key in the chain opens the cage of its fruit type; the caged fruit leaves with its view.
        GameLayer layer = open(5);
        // Level 5: linking the key at (1,5) opens the cage at (1,4). The caged fruit is then
        // cleared and loses its actor, and the key leaves its cell.
        ElementBase caged = land(layer, 1, 4), key = land(layer, 1, 5);
        assertTrue(view(layer, caged).getOverlay().isVisible());
        drag(layer, 1, 4, 1, 5, 1, 6);
        assertFalse(caged.isActive());
        assertNull(layer.getActor(caged));
        assertNull(key.getCell());

        // A cover loses one layer per hit, on the fruit and on its view.
        layer = open(4);
        // Level 4: a chain beside the covered fruit takes one layer off it. The fruit stays in
        // place, and both the model and its view show one layer left.
        ElementFruit covered = (ElementFruit) land(layer, 5, 2);
        drag(layer, 6, 3, 6, 2, 5, 2);
        assertSame(covered, land(layer, 5, 2));
        assertEquals(1, covered.getCoverLevel());
        assertEquals(1, view(layer, covered).getCoverCount());

        // A chain beside a mushroom knocks it off and it does not spread; a box beside a chain
        // loses a life and shows it; after a round without a hit the other mushroom spreads.
        layer = open(8);
        ElementBase mushroom = land(layer, 6, 0);
        GroundElement box = (GroundElement) land(layer, 4, 4);
        Actor boxView = layer.getActor(box);
        // Level 8: a chain beside the mushroom at (6,0) knocks it out, and no mushroom spreads
        // that round.
        drag(layer, 5, 0, 5, 1, 6, 1);
        assertFalse(mushroom.isActive());
        assertEquals(1, count(layer, LockedElement.class, null));
        drag(layer, 5, 3, 5, 4, 5, 5);
        assertEquals(1, box.getLife());
        // Losing a life swaps the box's actor: the old one leaves the stage and a new one is on
        // it.
        assertTrue(boxView.getStage() == null && layer.getActor(box).getStage() != null);
        // In the next round nothing hits a mushroom, so the remaining one spreads, and every
        // mushroom cell gets a LockedView.
        assertEquals(2, count(layer, LockedElement.class, null));
        for (BoardCell cell : layer.cells) {
            if (cell.getElement(ElementLevel.Land) instanceof LockedElement) {
                assertTrue(layer.findOrCreateActor(cell.getElement(ElementLevel.Land)) instanceof LockedView);
            }
        }

        // A hit takes the vine off a fruit; a round that takes none lets the vines grow. A +moves
        // pickup beside a cleared cell gives its move.
        layer = open(9);
        ElementFruit vine = (ElementFruit) land(layer, 1, 3);
        // Level 9: a chain through the vined fruit at (1,3) frees it in place; the fruit stays and
        // its overlay is hidden.
        drag(layer, 0, 4, 0, 3, 1, 3);
        assertSame(vine, land(layer, 1, 3));
        assertFalse(vine.isLocked() || view(layer, vine).getOverlay().isVisible());
        int vines = count(layer, ElementFruit.class, ElementFruit.CageType.Vine);
        int moves = GameState.moves;
        TiliElement pickup = (TiliElement) land(layer, 0, 7);
        drag(layer, 1, 7, 2, 7, 3, 7);
        // The move costs 1 and the pickup next to the cleared cells adds its value.
        assertEquals(moves - 1 + pickup.getValue(), GameState.moves);
        assertNull(pickup.getCell());
        // The fruit that takes the pickup's cell takes its touches.
        Vector2 p = layer.boardOverlay.localToStageCoordinates(new Vector2(40, 40));
        assertTrue(GameLayerRoundTest.stage.hit(p.x, p.y, true).getParent() instanceof FruitView);
        // No vine was removed in the pickup round, so exactly one vine grows, and every frozen
        // fruit shows its overlay.
        assertEquals(vines + 1, count(layer, ElementFruit.class, ElementFruit.CageType.Vine));
        for (BoardCell cell : layer.cells) {
            ElementBase e = cell.getElement(ElementLevel.Land);
            if (e instanceof ElementFruit && ((ElementFruit) e).isFrozen()) {
                assertTrue(view(layer, e).getOverlay().isVisible());
            }
        }

        // Soil under a cleared fruit goes; a grass cover goes first and the soil under it stays.
        layer = open(3);
        BoardCell soil = layer.levelData.getCell(1, 6), grass = layer.levelData.getCell(2, 6);
        ElementBase soilTile = soil.getElement(ElementLevel.Base), cover = grass.getElement(ElementLevel.BaseUp);
        // Level 3: clearing the fruit on bare soil removes the soil. At (2,6) the grass cover goes
        // first and the soil under it stays, and both removed tiles lose their actors.
        drag(layer, 1, 6, 2, 6, 3, 6);
        assertNull(soil.getElement(ElementLevel.Base));
        assertNull(grass.getElement(ElementLevel.BaseUp));
        assertNotNull(grass.getElement(ElementLevel.Base));
        assertNull(layer.getActor(soilTile));
        assertNull(layer.getActor(cover));

        // Water runs from its source over the cleared cells and waters the seed beside it.
        layer = open(7);
        ElementBase seed = land(layer, 1, 3);
        // Level 7: clearing four cells along the water path gives five visible water actors, the
        // source and the four cells, and the seed at (1,3) leaves its cell.
        drag(layer, 3, 1, 3, 2, 3, 3, 2, 3);
        assertNull(seed.getCell());
        int shown = 0;
        for (Actor water : layer.waterLayer.getChildren()) {
            shown += water.isVisible() ? 1 : 0;
        }
        assertEquals("the source and the four cleared cells", 5, shown);

        // A golden area whose grass is all cleared flies to the goal.
        layer = open(6);
        Actor golden = layer.getActor(layer.levelData.getGoldenAreas().first());
        // Level 6: clearing all four cells of one golden area removes its actor and leaves one
        // area.
        drag(layer, 1, 5, 2, 5, 1, 6, 2, 6);
        assertEquals(1, layer.levelData.getGoldenAreas().size);
        assertNull(golden.getStage());
        // The last area, cleared with the last move, wins the level.
        GameState.moves = 1;
        GameLayerRoundTest.paint(layer, 2, 4, 5, 5, 5, 4, 6, 5, 6);
        drag(layer, 4, 5, 5, 5, 4, 6, 5, 6);
        assertTrue(layer.gameOver);
        assertTrue(layer.resultScreen.isShowing());

        // A bomb at the chain's end breaks the stone in its line.
        layer = open(2);
        ElementFruit bomb = (ElementFruit) land(layer, 2, 2);
        // The bomb type is set on both the fruit and its view, so the view matches the model. With
        // the bomb last in the chain, it breaks the stone at (2,3).
        bomb.setBombType(FruitBombType.Cross);
        view(layer, bomb).setBombType(FruitBombType.Cross);
        ElementBase stone = land(layer, 2, 3);
        drag(layer, 4, 2, 3, 2, 2, 2);
        assertFalse(stone.isActive());
        assertNull(layer.getActor(stone));

        // Every third round the flower turns its ring one step clockwise.
        layer = open(10);
        stone = land(layer, 2, 2);
        // Level 10: the stone at (2,2) stays put for two rounds. The third round turns the
        // flower's ring, moving it to (3,2), and its actor's x follows the new cell.
        for (int i = 0; i < 3; i++) {
            assertSame(stone, land(layer, 2, 2));
            drag(layer, findChain(layer, 3));
        }
        assertSame(stone, land(layer, 3, 2));
        assertEquals(stone.getCell().getX(), layer.getActor(stone).getX(), 0.01f);
    }

    @Test
    public void tutorialDimsTheBoardAndTakesOnlyTheGuidedMove() throws Exception {
        GameLayer layer = open(1);
        ElementSlot.Item step = layer.currentItem;
        Field field = GameLayer.class.getDeclaredField("dialogLayer");
        field.setAccessible(true);
        // dialogLayer is private in GameLayer, so it is read by reflection.
        Group dialog = (Group) field.get(layer);
        int masks = 0, moving = 0;
        boolean text = false;
        for (Actor actor : dialog.getChildren()) {
            // Dimming masks are the 80x80 children of the dialog, one for each unguided cell of
            // the 49-cell board.
            masks += actor.getWidth() == 80 && actor.getHeight() == 80 ? 1 : 0;
            moving += actor.hasActions() ? 1 : 0;
            // The tutorial text sits in the last child of some group in the dialog and has to
            // match the step's text.
            text |= actor instanceof Group && ((Group) actor).getChildren().peek() instanceof Label
                    && step.text.equals(((Label) ((Group) actor).getChildren().peek()).getText().toString());
        }
        assertEquals("every cell but the guided ones is dimmed", 49 - step.cells.size, masks);
        assertTrue("the hand walks the path", moving > 0);
        assertTrue(text);
        Vector2 p = new Vector2();
        for (BoardCell cell : layer.cells) {
            layer.boardOverlay.localToStageCoordinates(p.set(cell.getX() + 40, cell.getY() + 40));
            // A touch on an unguided cell lands on a mask in the dialog; a touch on a guided cell
            // passes through to the board.
            boolean masked = GameLayerRoundTest.stage.hit(p.x, p.y, true).isDescendantOf(dialog);
            assertEquals("only the guided cells take a touch", !step.cells.contains(cell, true), masked);
        }
        // The guided fruits linked the other way round are not the guided move.
        drag(layer, Array.with(step.path.get(2), step.path.get(1), step.path.get(0)));
        assertEquals(20, GameState.moves);
        assertSame(step, layer.currentItem);
        // The real path costs one move (20 to 19) and collects three fruits of the first type. The
        // layer then clears the step and empties the dialog.
        drag(layer, step.path);
        assertEquals(19, GameState.moves);
        assertEquals(3, layer.fruitCounts[0]);
        assertNull(layer.currentItem);
        assertEquals(0, dialog.getChildren().size);
    }
}
