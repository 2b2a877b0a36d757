/*
 * Drives the booster bar of a live GameLayer through touch events on the shared headless stage
 * from GameLayerRoundTest. use presses a booster slot and either lets go in place, which applies
 * StepHand, or drags to a board cell and lets go, which drops a tool there. The test then compares
 * the cells each tool clears and the booster stock in GameData.
 */
package com.lanrario.game.fp.layers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.lanrario.g.fp.data.Direction;
import com.lanrario.g.fp.data.ElementLevel;
import com.lanrario.g.fp.data.ItemType;
import com.lanrario.g.fp.data.element.BoardCell;
import com.lanrario.g.fp.data.element.ElementBase;
import com.lanrario.g.fp.state.GameData;
import com.lanrario.g.fp.state.GameState;

import org.junit.BeforeClass;
import org.junit.Test;

/** The booster bar under the board: the tools dragged onto a cell and the tap for five moves. */
public class BoosterJobsTest {

    @BeforeClass
    public static void startGame() {
        GameLayerRoundTest.startGame();
    }

    /** A touch on the booster's slot, moved to where its icon (60 above the finger) covers the cell. */
    static void use(GameLayer layer, ItemType type, BoardCell cell) {
        Stage stage = GameLayerRoundTest.stage;
        // boosterIcons is indexed by ordinal minus one, so the ItemType with ordinal 0 has no
        // slot.
        Actor slot = layer.boosterIcons[type.ordinal() - 1];
        Vector2 p = stage.stageToScreenCoordinates(slot.localToStageCoordinates(
                new Vector2(slot.getWidth() / 2, slot.getHeight() / 2)));
        stage.touchDown((int) p.x, (int) p.y, 0, 0);
        if (cell != null) {
            // Cells are 80 wide with their origin at (x, y). The finger goes to (x+40, y-20), so
            // the icon drawn 60 above it lands on the cell centre (x+40, y+40).
            layer.boardOverlay.localToStageCoordinates(p.set(cell.getX() + 40, cell.getY() - 20));
            stage.stageToScreenCoordinates(p);
            stage.touchDragged((int) p.x, (int) p.y, 0);
        }
        // With no cell, the touch ends on the slot itself, which is a tap.
        stage.touchUp((int) p.x, (int) p.y, 0, 0);
        GameLayerRoundTest.idle(layer);
    }

    @Test
    public void boostersClearWhatTheyCoverAndStepHandAddsFiveMoves() {
        // Level 2 keeps every slot but the first locked.
        GameLayer layer = ElementJobsTest.open(2);
        // Slots 1 to 4 must show the lock image in level 2.
        for (int i = 1; i < 5; i++) {
            assertTrue(GameLayerRoundTest.shows(layer.boosterIcons[i], "dialog/suo.png"));
        }

        layer = ElementJobsTest.open(4);
        int id = ItemType.StepHand.getItemId();
        // Adding one first means the stock can drop by one even when it starts at zero.
        GameData.getBooster(id).increaseValue(1);
        int stock = GameData.getBooster(id).getIntValue();
        int moves = GameState.moves;
        use(layer, ItemType.StepHand, null);
        assertEquals(moves + 5, GameState.moves);
        assertEquals(stock - 1, GameData.getBooster(id).getIntValue());

        BoardCell target = layer.levelData.getCell(3, 4);
        // reach lines up with tools by index: the shovel hits only the target, the saw up and
        // down, the hammer left and right, the bomb every direction. Seven steps reach the edge of
        // the board; the bomb uses one.
        Direction[][] reach = {{}, {Direction.Up, Direction.Down}, {Direction.Left, Direction.Right}, Direction.values()};
        ItemType[] tools = {ItemType.Shovel, ItemType.Saw, ItemType.Hammer, ItemType.Bomb};
        for (int t = 0; t < tools.length; t++) {
            // The saw and the hammer go to the board's edge, the bomb one cell round.
            Array<ElementBase> hit = Array.with(target.getElement(ElementLevel.Land));
            for (Direction d : reach[t]) {
                for (int i = 1; i <= (t == 3 ? 1 : 7); i++) {
                    BoardCell cell = target.getNeighbor(d, i);
                    if (cell != null) {
                        hit.add(cell.getElement(ElementLevel.Land));
                    }
                }
            }
            // (5,1) lies outside every reach from (3,4), so it must survive each tool.
            ElementBase aside = layer.levelData.getCell(5, 1).getElement(ElementLevel.Land);
            id = tools[t].getItemId();
            GameData.getBooster(id).increaseValue(1);
            stock = GameData.getBooster(id).getIntValue();
            use(layer, tools[t], target);
            for (ElementBase element : hit) {
                // Each element listed in hit must be inactive afterwards, and the tool's stock
                // must fall by exactly one.
                assertFalse(tools[t] + " clears its cells", element.isActive());
            }
            assertTrue(aside.isActive());
            assertEquals(stock - 1, GameData.getBooster(id).getIntValue());
        }
    }
}
