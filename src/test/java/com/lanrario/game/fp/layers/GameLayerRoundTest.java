/*
 * Plays rounds of GameLayer on the headless stage that MapFlowTest builds, and checks the layer's
 * state and GameState afterwards. Helpers move the stage in 1/30 s frames, open level 2, and wait
 * until the layer has no pending actions. They find three linked fruits and drag over them through
 * each fruit view's own listener. They can also repaint cells with chosen fruits, and read shown
 * images and NumberLabel digits. Every test starts from openLevel, which overwrites the static
 * GameState, so tests do not depend on each other's boards.
 */
package com.lanrario.game.fp.layers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.lanrario.fruitparty.achieve.FruitView;
import com.lanrario.g.fp.config.LevelConfig;
import com.lanrario.g.fp.data.ElementLevel;
import com.lanrario.g.fp.data.FruitBombType;
import com.lanrario.g.fp.data.ItemType;
import com.lanrario.g.fp.data.ImagePaths;
import com.lanrario.g.fp.data.element.BoardCell;
import com.lanrario.g.fp.data.element.ElementBase;
import com.lanrario.g.fp.data.element.ts.ElementFruit;
import com.lanrario.g.fp.state.GameData;
import com.lanrario.g.fp.state.GameState;

import org.junit.BeforeClass;
import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import p.sunmes.les.actor.NumberLabel;
import p.sunmes.les.res.Assets;
import p.sunmes.les.res.DataLoader;

/** A round of GameLayer on a headless stage: a chain, the refill, the win and the fail. */
public class GameLayerRoundTest {

    static Stage stage;

    @BeforeClass
    public static void startGame() {
        // The splash loads the assets and the tables.
        MapFlowTest.startGame();
        stage = MapFlowTest.stage;
    }

    static void act(float seconds) {
        // The frame length is fixed, so act(0.5f) runs about 15 frames; any fraction of a frame
        // left at the end is rounded up to a whole one.
        for (float t = 0; t < seconds; t += 1 / 30f) {
            stage.act(1 / 30f);
        }
    }

    /** Level 2 has no tutorial: play starts at once. */
    static GameLayer openLevel() {
        // GameState is filled in before the layer is constructed.
        GameState.currentLevel = 2;
        GameState.currentLevelConfig = DataLoader.instance().get(LevelConfig.class, 2);
        GameLayer layer = new GameLayer();
        // Clearing the root first keeps the new layer as its first child, which press looks up by
        // position.
        stage.getRoot().clearChildren();
        stage.addActor(layer);
        idle(layer);
        return layer;
    }

    static void idle(GameLayer layer) {
        // Waits while dummyActor still runs actions or activeActors is not empty. The cap of 1800
        // frames (60 s) stops the loop without failing if the board never settles, and the half
        // second after it lets trailing effects finish.
        for (int i = 0; i < 60 * 30 && (layer.dummyActor.hasActions() || layer.activeActors.size > 0); i++) {
            stage.act(1 / 30f);
        }
        act(0.5f);
    }

    static ElementFruit plainFruit(BoardCell cell) {
        // Only an element of exactly ElementFruit, with no cage, counts, so subclasses and caged
        // fruits are skipped; a null cell gives null too.
        ElementBase e = cell == null ? null : cell.getElement(ElementLevel.Land);
        if (e != null && e.getClass() == ElementFruit.class
                && ((ElementFruit) e).getCageType() == ElementFruit.CageType.None) {
            return (ElementFruit) e;
        }
        return null;
    }

    /** Three plain fruits of one type, each next to the one before. */
    static Array<ElementFruit> findChain(GameLayer layer) {
        Array<BoardCell> cells = layer.cells;
        // A brute-force search over every ordered triple of cells. It takes the first path a-b-c
        // in cell order where b touches a and c touches b, with all three of one type. It returns
        // null on a board with no such path.
        for (int i = 0; i < cells.size; i++) {
            ElementFruit fa = plainFruit(cells.get(i));
            for (int j = 0; j < cells.size; j++) {
                ElementFruit fb = plainFruit(cells.get(j));
                if (fa == null || fb == null || fb == fa || fb.getFruitType() != fa.getFruitType()
                        || !cells.get(i).isAdjacent(cells.get(j))) {
                    continue;
                }
                for (int k = 0; k < cells.size; k++) {
                    ElementFruit fc = plainFruit(cells.get(k));
                    if (fc != null && fc != fa && fc != fb && fc.getFruitType() == fa.getFruitType()
                            && cells.get(j).isAdjacent(cells.get(k))) {
                        return Array.with(fa, fb, fc);
                    }
                }
            }
        }
        return null;
    }

    /** Drags over the chain through the fruits' touch listener. */
    static void playChain(GameLayer layer) {
        Array<ElementFruit> chain = findChain(layer);
        // Fails here, and not with a NullPointerException in press, when the board holds no chain.
        assertNotNull("the board holds a chain of three", chain);
        press(chain);
        idle(layer);
    }

    /** The finger down on the first fruit, over the others, and up. */
    static void press(Array<ElementFruit> chain) {
        // One event object is reused for every step. Only its listener actor changes, so each
        // listener sees the group it belongs to.
        InputEvent event = new InputEvent();
        InputListener listener = null;
        for (int i = 0; i < chain.size; i++) {
            // Finds the view through the stage root's first child, which must be the GameLayer.
            // The first listener on the view's group is taken as the fruit's touch listener.
            Group touch = ((FruitView) ((GameLayer) stage.getRoot().getChildren().first()).findOrCreateActor(chain.get(i))).getGroup();
            listener = (InputListener) touch.getListeners().first();
            event.setListenerActor(touch);
            if (i == 0) {
                // The drag only continues if the first fruit accepts the touch-down.
                assertTrue(listener.touchDown(event, 0, 0, 0, 0));
            } else {
                listener.enter(event, 0, 0, 0, null);
            }
        }
        // The release goes to the last fruit's listener, with the event still pointing at that
        // fruit's group.
        listener.touchUp(event, 0, 0, 0, 0);
    }

    /** Puts a new plain fruit of the type on each cell (column, row pairs), as a refill would. */
    static Array<ElementFruit> paint(GameLayer layer, int type, int... columnRows) {
        Array<ElementFruit> fruits = new Array<>();
        // Values are read in pairs: paint(layer, 1, 0, 6, 1, 6) fills cells (0,6) and (1,6). An
        // odd count of numbers throws on the missing row.
        for (int i = 0; i < columnRows.length; i += 2) {
            BoardCell cell = layer.levelData.getCell(columnRows[i], columnRows[i + 1]);
            // The old element and its actor are removed before the new fruit takes the cell, so no
            // stale actor stays on the board.
            layer.removeElement(cell.getElement(ElementLevel.Land));
            fruits.add(new ElementFruit(type));
            cell.setElement(fruits.peek());
            layer.createElementActor(cell, ElementLevel.Land, layer.actorLayer);
        }
        // Returned in argument order, so the result can be pressed as a chain straight away.
        return fruits;
    }

    /** True when the actor, or one inside it, is an image of the atlas region. */
    static boolean shows(Actor actor, String path) {
        // Searches children depth-first before looking at the actor itself.
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                if (shows(child, path)) {
                    return true;
                }
            }
        }
        if (!(actor instanceof Image) || !(((Image) actor).getDrawable() instanceof TextureRegionDrawable)) {
            return false;
        }
        TextureRegion shown = ((TextureRegionDrawable) ((Image) actor).getDrawable()).getRegion();
        TextureRegion region = Assets.getInstance().getRegion(path);
        // Compared by texture and top-left U/V rather than by object, because the drawable may
        // hold its own TextureRegion copy of the same atlas area.
        return shown.getTexture() == region.getTexture() && shown.getU() == region.getU() && shown.getV() == region.getV();
    }

    /** The digits a NumberLabel shows, joined by spaces when a group holds several. */
    static String text(Actor actor) throws Exception {
        // Non-label leaves give "" and trim drops the stray spaces: children "", "12" give "" and
        // then "12".
        if (actor instanceof Group) {
            String all = "";
            for (Actor child : ((Group) actor).getChildren()) {
                all = (all + " " + text(child)).trim();
            }
            return all;
        }
        // The label keeps its digits in a private field, so it is read by reflection.
        Field text = NumberLabel.class.getDeclaredField("text");
        text.setAccessible(true);
        return actor instanceof NumberLabel ? (String) text.get(actor) : "";
    }

    @Test
    public void levelStartShowsTheGoal() throws Exception {
        // Level 2 asks for fruits of type 3; level 3 is a Collect level of 10 soil tiles.
        String[] icons = {ImagePaths.fruitIcon(3), "dialog/mubiao-Collect.png"};
        // The counts line up with the icons by index: level 2 shows 12 fruits and level 3 shows 10
        // tiles.
        String[] counts = {"12", "10"};
        for (int i = 0; i < 2; i++) {
            GameState.currentLevel = 2 + i;
            GameState.currentLevelConfig = DataLoader.instance().get(LevelConfig.class, 2 + i);
            GameLayer layer = new GameLayer();
            stage.getRoot().clearChildren();
            stage.addActor(layer);
            act(0.5f);
            Group popup = null;
            // The goal popup is the child group whose first child shows the target image; if
            // several match, the last one is kept.
            for (Actor actor : layer.getChildren()) {
                if (actor instanceof Group && ((Group) actor).hasChildren()
                        && shows(((Group) actor).getChildren().first(), "dialog/target.png")) {
                    popup = (Group) actor;
                }
            }
            assertNotNull(popup);
            assertTrue(shows(popup, icons[i]));
            // Every NumberLabel inside the popup is joined, so this also checks that only one
            // number is shown.
            assertEquals(counts[i], text(popup));
            act(2);
            assertNull("the popup has left", popup.getParent());
        }
    }

    @Test
    public void chainSpendsAMoveScoresAndRefills() {
        GameLayer layer = openLevel();
        int moves = GameState.moves;
        Array<ElementFruit> chain = findChain(layer);
        // Two fruits are no chain: the selection is undone and no move is spent.
        press(Array.with(chain.get(0), chain.get(1)));
        act(0.5f);
        assertEquals(moves, GameState.moves);
        assertTrue(chain.get(1).isActive());
        assertEquals(0, layer.fruitImages.size);
        // Three go in the order they were linked, each with its score pop-up.
        press(chain);
        // After 0.1 s only the first fruit is gone, which shows the fruits leave one by one in
        // link order.
        act(0.1f);
        assertFalse(chain.get(0).isActive());
        assertTrue(chain.get(2).isActive());
        // The pop-up is recognised by the colour texture of the frame buffer that is stored as
        // "fboScore10".
        Texture score10 = ((FrameBuffer) Assets.getInstance().get("fboScore10")).getColorBufferTexture();
        boolean popup = false;
        for (Actor actor : layer.boardOverlay.getChildren()) {
            popup |= actor instanceof Image && ((TextureRegionDrawable) ((Image) actor).getDrawable()).getRegion().getTexture() == score10;
        }
        assertTrue(popup);
        idle(layer);
        playChain(layer);
        assertEquals(moves - 2, GameState.moves);
        // Two chains of three at 10 per fruit: 2 × 3 × 10 = 60.
        assertEquals(60, GameState.score);
        int counted = 0;
        for (int count : layer.fruitCounts) {
            counted += count;
        }
        assertEquals("every fruit counts for the targets", 6, counted);
        for (BoardCell cell : layer.cells) {
            ElementBase land = cell.getElement(ElementLevel.Land);
            assertNotNull("refilled", land);
            // Every piece is drawn at its cell.
            assertEquals(cell.getX(), layer.getActor(land).getX(), 0.01f);
            assertEquals(cell.getY(), layer.getActor(land).getY(), 0.01f);
            assertNotNull(layer.findOrCreateActor(land));
        }
        assertFalse(layer.gameOver);

        // A fruit that still runs two actions is moved as well.
        ElementFruit fruit = findChain(layer).first();
        Actor actor = layer.getActor(fruit);
        actor.addAction(Actions.delay(0.1f));
        actor.addAction(Actions.delay(0.1f));
        // The path runs from the last cell to the fruit's own cell. One move action joins the two
        // delays, so the actor ends with three actions.
        new FruitMoveCallback(layer).apply(fruit, Array.with(layer.cells.peek(), fruit.getCell()));
        assertEquals(3, actor.getActions().size);
        idle(layer);
        assertEquals(fruit.getCell().getX(), actor.getX(), 0.01f);
    }

    @Test
    public void longChainsMakeBombsThatCombineAndClearTheirLines() {
        GameLayer layer = openLevel();
        // The sixth fruit of a chain sends a butterfly that turns a fruit into a line bomb.
        press(paint(layer, 1, 0, 6, 1, 6, 2, 6, 3, 6, 4, 6, 5, 6));
        idle(layer);
        Array<FruitBombType> bombs = new Array<>();
        for (BoardCell cell : layer.cells) {
            ElementFruit fruit = plainFruit(cell);
            if (fruit != null && fruit.getBombType() != FruitBombType.None) {
                bombs.add(fruit.getBombType());
            }
        }
        // Exactly one bomb must be on the board after the chain.
        assertEquals(1, bombs.size);
        assertTrue(bombs.first() == FruitBombType.Horizon || bombs.first() == FruitBombType.Vertical);

        // A line bomb and a cross bomb in one chain, in either order, make a union jack on its last fruit.
        for (int order = 0; order < 2; order++) {
            layer = openLevel();
            Array<ElementFruit> chain = paint(layer, 2, 1, 1, 1, 2, 1, 3);
            chain.get(order).setBombType(FruitBombType.Horizon);
            chain.get(1 - order).setBombType(FruitBombType.Cross);
            Array<ElementBase> hit = new Array<>();
            // Elements on these cells must be cleared by the combined bomb, while the one on (3,6)
            // must survive.
            for (int[] at : new int[][] {{0, 2}, {4, 0}, {2, 4}, {0, 4}, {5, 3}, {1, 7}}) {
                hit.add(layer.levelData.getCell(at[0], at[1]).getElement(ElementLevel.Land));
            }
            ElementBase aside = layer.levelData.getCell(3, 6).getElement(ElementLevel.Land);
            press(chain);
            idle(layer);
            for (ElementBase element : hit) {
                assertFalse(element.isActive());
            }
            assertTrue(aside.isActive());
        }
    }

    @Test
    public void hudCountsMovesLightsStarsAndWarnsAtFiveMoves() throws Exception {
        GameLayer layer = openLevel();
        // Six moves become five after one chain, which reaches the warning. A score equal to the
        // first star score lights only the first bar.
        GameState.moves = 6;
        GameState.score = GameState.currentLevelConfig.getStarScores()[0];
        playChain(layer);
        assertEquals("5", text(layer.movesLabel));
        assertTrue(layer.progressBars[0].isChecked());
        assertFalse(layer.progressBars[1].isChecked());
        // The warning slides in from the right edge and, after 3 s, back to x equal to the layer
        // width.
        assertTrue("the warning is in view", layer.background.getX() < layer.getWidth());
        act(3);
        assertEquals(layer.getWidth(), layer.background.getX(), 0.01f);
    }

    /** Gives the board fruits with no two alike side by side or corner to corner. */
    static void deadBoard(GameLayer layer) {
        for (BoardCell cell : new Array<>(layer.cells)) {
            if (plainFruit(cell) != null) {
                // Type = 1 + column % 2 + 2 × (row % 2) tiles the board in 2×2 blocks of types 1,
                // 2, 3 and 4. Any two neighbours, diagonal ones included, differ in column or row
                // parity, so no two touching fruits match.
                paint(layer, 1 + cell.getColumn() % 2 + 2 * (cell.getRow() % 2), cell.getColumn(), cell.getRow());
            }
        }
    }

    @Test
    public void boardWithoutAMoveIsShuffledOrEndsInTheFailPanel() {
        GameLayer layer = openLevel();
        deadBoard(layer);
        assertNull(findChain(layer));
        // The check each round ends with.
        GameLayer.findMatchesOrShuffle(layer);
        idle(layer);
        assertNotNull("the shuffle leaves a chain", findChain(layer));

        // With fewer than three fruits free to move it cannot: after the message the fail panel opens.
        deadBoard(layer);
        // Every plain fruit from the third cell on is caged, which leaves at most two free fruits.
        for (int i = 2; i < layer.cells.size; i++) {
            if (plainFruit(layer.cells.get(i)) != null) {
                plainFruit(layer.cells.get(i)).setCageType(ElementFruit.CageType.Vine);
            }
        }
        GameLayer.findMatchesOrShuffle(layer);
        // 2.5 s covers the message shown before the fail panel opens.
        act(2.5f);
        assertTrue(layer.boosterPanel.isOpen());
        // Adds one StepHand price to the coins, so CONTINUE can be paid for and gives five moves.
        GameData.getCoins().increaseValue(ItemType.StepHand.getPrice());
        int moves = GameState.moves;
        LevelEndJobsTest.click(layer.boosterPanel, "CONTINUE");
        assertEquals(moves + 5, GameState.moves);
    }

    @Test
    public void lastMoveWithoutTheGoalOpensTheFailPanel() throws Exception {
        GameLayer layer = openLevel();
        // With one move left, the chain below spends the last move without the goal.
        GameState.moves = 1;
        playChain(layer);
        assertTrue(layer.gameOver);
        assertTrue(layer.boosterPanel.isOpen());
        assertTrue(GameState.levelFinished);
        // The private confirm handler is called directly. From 0 moves it leaves 5 and clears
        // gameOver.
        Method resume = GameLayer.class.getDeclaredMethod("confirmBoosterPanel");
        resume.setAccessible(true);
        resume.invoke(layer);
        assertEquals(5, GameState.moves);
        assertFalse(layer.gameOver);
    }

    @Test
    public void reachedGoalSpendsTheMovesAndShowsTheResult() {
        GameLayer layer = openLevel();
        for (int i = 0; i < 6; i++) {
            // The counts for all six fruit types already meet their targets before the chain.
            layer.fruitCounts[i] = layer.targetCounts[i];
        }
        playChain(layer);
        // Waits up to 1800 frames (60 s) for the result screen.
        for (int i = 0; i < 60 * 30 && !layer.resultScreen.isShowing(); i++) {
            stage.act(1 / 30f);
        }
        assertTrue(layer.gameOver);
        assertTrue(layer.resultScreen.isShowing());
        assertEquals(0, GameState.moves);
        assertTrue(GameState.levelFinished);
        // The result screen stored level 2 as cleared; other tests start from a fresh map.
        GameData.getInstance().getLevelRecords().remove(2);
    }
}
