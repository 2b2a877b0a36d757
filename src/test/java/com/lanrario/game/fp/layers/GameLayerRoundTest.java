package com.lanrario.game.fp.layers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.lanrario.fruitparty.MainScreen;
import com.lanrario.fruitparty.achieve.FruitView;
import com.lanrario.g.fp.config.LevelConfig;
import com.lanrario.g.fp.data.ElementLevel;
import com.lanrario.g.fp.data.element.BoardCell;
import com.lanrario.g.fp.data.element.ElementBase;
import com.lanrario.g.fp.data.element.ts.ElementFruit;
import com.lanrario.g.fp.state.GameData;
import com.lanrario.g.fp.state.GameState;

import org.junit.BeforeClass;
import org.junit.Test;

import java.lang.reflect.Method;

import app.core.util.ConfigParser;
import p.sunmes.les.GdxTestSupport;
import p.sunmes.les.res.DataLoader;

/** A round of GameLayer on a headless stage: a chain, the refill, the win and the fail. */
public class GameLayerRoundTest {

    static Stage stage;

    @BeforeClass
    public static void startGame() {
        GdxTestSupport.start();
        MainScreen screen = new MainScreen();
        screen.create();
        screen.resize(720, 1280);
        stage = ConfigParser.stage;
        // The splash loads the assets and the tables.
        act(8);
    }

    static void act(float seconds) {
        for (float t = 0; t < seconds; t += 1 / 30f) {
            stage.act(1 / 30f);
        }
    }

    /** Level 2 has no tutorial: play starts at once. */
    static GameLayer openLevel() {
        GameState.currentLevel = 2;
        GameState.currentLevelConfig = DataLoader.instance().get(LevelConfig.class, 2);
        GameLayer layer = new GameLayer();
        stage.getRoot().clearChildren();
        stage.addActor(layer);
        idle(layer);
        return layer;
    }

    static void idle(GameLayer layer) {
        for (int i = 0; i < 60 * 30 && (layer.dummyActor.hasActions() || layer.activeActors.size > 0); i++) {
            stage.act(1 / 30f);
        }
        act(0.5f);
    }

    static ElementFruit plainFruit(BoardCell cell) {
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
        assertNotNull("the board holds a chain of three", chain);
        InputEvent event = new InputEvent();
        InputListener listener = null;
        for (int i = 0; i < chain.size; i++) {
            Group touch = ((FruitView) layer.findOrCreateActor(chain.get(i))).getGroup();
            listener = (InputListener) touch.getListeners().first();
            event.setListenerActor(touch);
            if (i == 0) {
                assertTrue(listener.touchDown(event, 0, 0, 0, 0));
            } else {
                listener.enter(event, 0, 0, 0, null);
            }
        }
        listener.touchUp(event, 0, 0, 0, 0);
        idle(layer);
    }

    @Test
    public void chainSpendsAMoveScoresAndRefills() {
        GameLayer layer = openLevel();
        int moves = GameState.moves;
        playChain(layer);
        playChain(layer);
        assertEquals(moves - 2, GameState.moves);
        assertTrue(GameState.levelCount >= 60);
        for (BoardCell cell : layer.cells) {
            ElementBase land = cell.getElement(ElementLevel.Land);
            assertNotNull("refilled", land);
            // Every piece is drawn at its cell.
            assertEquals(cell.getX(), layer.getActor(land).getX(), 0.01f);
            assertEquals(cell.getY(), layer.getActor(land).getY(), 0.01f);
            assertNotNull(layer.findOrCreateActor(land));
        }
        assertFalse(layer.gameOver);
    }

    @Test
    public void lastMoveWithoutTheGoalOpensTheFailPanel() throws Exception {
        GameLayer layer = openLevel();
        GameState.moves = 1;
        playChain(layer);
        assertTrue(layer.gameOver);
        assertTrue(layer.boosterPanel.isOpen());
        assertTrue(GameState.levelFinished);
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
            layer.fruitCounts[i] = layer.targetCounts[i];
        }
        playChain(layer);
        for (int i = 0; i < 60 * 30 && !layer.hintLayer.isShowing(); i++) {
            stage.act(1 / 30f);
        }
        assertTrue(layer.gameOver);
        assertTrue(layer.hintLayer.isShowing());
        assertEquals(0, GameState.moves);
        assertTrue(GameState.levelFinished);
        // The result screen stored level 2 as cleared; other tests start from a fresh map.
        GameData.getInstance().getLevelRecords().remove(2);
    }
}
