/*
 * Drives a level's end from MainScreen's map, through the same stage as GameLayerRoundTest. Before
 * each test the saved "gamedata" file is deleted and the cached GameData dropped, so every test
 * starts from fresh saved data with no win or fail flag left over. Helpers open a level through
 * the map's start panel, reach the goal or run out of moves, and press buttons by their label
 * text. They also read private fields by reflection and send the back key, each followed by stage
 * frames so dialogs can open or close.
 */
package com.lanrario.game.fp.layers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.spy;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.lanrario.fruitparty.MainScreen;
import com.lanrario.fruitparty.achieve.LevelResultScreen;
import com.lanrario.fruitparty.achieve.RateDialog;
import com.lanrario.g.fp.achieve.LevelStartPanel;
import com.lanrario.g.fp.data.ImagePaths;
import com.lanrario.g.fp.data.ItemType;
import com.lanrario.g.fp.data.MissionStatus;
import com.lanrario.g.fp.state.GameData;
import com.lanrario.g.fp.state.GameState;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import p.sunmes.les.listener.ButtonClickListener;

/**
 * The jobs around a level's end, played from MainScreen: the booster shop, pause, win, the result
 * screen, lose, and the rating request.
 */
public class LevelEndJobsTest {

    static Stage stage;

    @BeforeClass
    public static void startGame() {
        MapFlowTest.startGame();
        stage = MapFlowTest.stage;
        // The shared helpers in GameLayerRoundTest act on its own static stage, so it must point
        // to this one.
        GameLayerRoundTest.stage = stage;
    }

    @Before
    public void freshData() throws Exception {
        // Deleted before the cached data is dropped, so the next read finds no saved file.
        Gdx.files.local("gamedata").delete();
        reloadGameData();
        // The record is stored as a string of the current time in milliseconds.
        GameData.getInstance().setRecordMsg("dailyMissionTime", String.valueOf(System.currentTimeMillis()));
        GameState.isLevelWon = false;
        GameState.isLevelFailed = false;
    }

    static void click(Group root, String word) {
        // Depth-first search for a group with a direct Label child whose text is exactly the word.
        // Every listener of that group is cast to ButtonClickListener and clicked. The loop stops
        // at the first matching group on a level.
        for (Actor actor : root.getChildren()) {
            if (actor instanceof Group) {
                Group group = (Group) actor;
                for (Actor child : group.getChildren()) {
                    if (child instanceof Label && word.contentEquals(((Label) child).getText())) {
                        for (EventListener l : group.getListeners()) {
                            ((ButtonClickListener) l).clicked(new InputEvent(), 0, 0);
                        }
                        return;
                    }
                }
                click(group, word);
            }
        }
    }

    /**
     * The declaring class is passed in, so fields of a superclass can be read, as with
     * BaseDialog's stars on the result screen.
     */
    static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    static RateDialog shownRateDialog() {
        RateDialog rate = MapFlowTest.find(stage.getRoot(), RateDialog.class);
        // Null both when no RateDialog exists and when one exists but is hidden.
        return rate != null && rate.isShowing() ? rate : null;
    }

    /** The saved data is read again, as on a new start. */
    static void reloadGameData() throws Exception {
        Field instance = GameData.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the private static field drops the cached object. The win test then reads the
        // saved stars back through getInstance.
        instance.set(null, null);
    }

    static void backKey() {
        stage.keyDown(Keys.BACK);
        stage.keyUp(Keys.BACK);
        // Half a second lets the dialogs opened or closed by the key finish their motion.
        GameLayerRoundTest.act(0.5f);
    }

    static GameLayer layer() {
        // Null once the level has been left, which the pause and lose tests check.
        return MapFlowTest.find(stage.getRoot(), GameLayer.class);
    }

    static MainMapLayer map() {
        return MapFlowTest.find(stage.getRoot(), MainMapLayer.class);
    }

    /** A dialog's content group, above its mask. */
    static Group content(Group dialog) {
        // The content is the dialog's last child, and the tests take its buttons by position.
        return (Group) dialog.getChildren().peek();
    }

    /** The map's start panel of the level, then its start button. */
    static GameLayer openLevel(int level) throws Exception {
        MainMapLayer map = MapFlowTest.openMap();
        // The map is scrolled to its top, away from the avatar it centres on.
        map.scrollPane.setScrollY(0);
        map.startLevel(level);
        LevelStartPanel panel = MapFlowTest.find(map, LevelStartPanel.class);
        // Waits for the start panel to appear before its last content child, the start button, is
        // clicked.
        GameLayerRoundTest.act(0.5f);
        MapFlowTest.click(content(panel).getChildren().peek());
        // One second for the level to open, then idle until the board settles.
        GameLayerRoundTest.act(1);
        GameLayer layer = layer();
        GameLayerRoundTest.idle(layer);
        return layer;
    }

    /** Plays the last chain with the goal reached; returns the shown result screen. */
    static LevelResultScreen win(GameLayer layer) {
        // Copies all six fruit targets and sets the collect count to the level's target, so both
        // kinds of goal are met before the last chain.
        System.arraycopy(layer.targetCounts, 0, layer.fruitCounts, 0, 6);
        layer.collectedCount = GameState.currentLevelConfig.getTargetCount();
        GameLayerRoundTest.playChain(layer);
        // Waits up to 2700 frames (90 s) for the result screen, then 3.5 s more for what follows
        // it, such as the rating dialog.
        for (int i = 0; i < 90 * 30 && !layer.resultScreen.isShowing(); i++) {
            stage.act(1 / 30f);
        }
        GameLayerRoundTest.act(3.5f);
        return layer.resultScreen;
    }

    static void lose(GameLayer layer) {
        // One move left, so the chain ends the level without the goal and must open the fail
        // panel.
        GameState.moves = 1;
        GameLayerRoundTest.playChain(layer);
        assertTrue(layer.boosterPanel.isOpen());
    }

    @Test
    public void outOfStockBoosterOpensTheShopAndShortOfCoinsTheCoinPanel() throws Exception {
        GameLayer layer = openLevel(4);
        int id = ItemType.Saw.getItemId();
        int price = ItemType.Saw.getPrice();
        // Decreasing by the current count leaves the Saw stock at 0.
        GameData.getBooster(id).decreaseValue(GameData.getBooster(id).getIntValue());
        GameData.getCoins().increaseValue(price);
        int coins = GameData.getCoins().getIntValue();
        // The booster slots are indexed by ordinal − 1.
        Actor slot = ((Actor[]) field(layer, GameLayer.class, "arrowImages"))[ItemType.Saw.ordinal() - 1];
        Vector2 at = slot.localToStageCoordinates(new Vector2(slot.getWidth() / 2, slot.getHeight() / 2));
        // Touch coordinates have y going down from the top, so a stage y of 1000 becomes 1280 −
        // 1000 = 280.
        stage.touchDown((int) at.x, 1280 - (int) at.y, 0, Buttons.LEFT);
        stage.touchUp((int) at.x, 1280 - (int) at.y, 0, Buttons.LEFT);
        assertTrue(layer.boosterShop.isShowing());
        assertTrue(layer.coinPanel.isVisible());

        click(layer.boosterShop, "BUY");
        assertEquals(coins - price, GameData.getCoins().getIntValue());
        // One purchase leaves a stock of 2.
        assertEquals(2, GameData.getBooster(id).getIntValue());
        assertFalse(layer.coinPanel.isVisible());
        // Leaves one coin short: with 500 coins and a price of 100, the decrease is 401 and 99
        // coins remain.
        GameData.getCoins().decreaseValue(GameData.getCoins().getIntValue() - price + 1);
        click(layer.boosterShop, "BUY");
        assertEquals(price - 1, GameData.getCoins().getIntValue());
        assertEquals(2, GameData.getBooster(id).getIntValue());
        assertTrue("the coin shop unfolds", layer.coinPanel.getMask().isVisible());
        backKey();
        assertFalse(layer.boosterShop.isShowing());
        assertFalse(layer.coinPanel.isVisible());
    }

    @Test
    public void pauseByButtonAndBackKeyResumesRestartsOrLeaves() throws Exception {
        GameLayer layer = openLevel(2);
        // A click on the layer's backdrop opens the pause menu.
        MapFlowTest.click(MapFlowTest.field(layer, "backdrop"));
        assertTrue(layer.pauseMenu.isShowing());
        click(layer.pauseMenu, "RESUME");
        assertFalse(layer.pauseMenu.isShowing());
        backKey();
        assertTrue(layer.pauseMenu.isShowing());
        backKey();
        assertFalse(layer.pauseMenu.isShowing());

        GameLayerRoundTest.playChain(layer);
        backKey();
        // The second-last button of the pause content restarts the level in a new layer, with
        // moves back at the step limit and score 0.
        MapFlowTest.click(content(layer.pauseMenu).getChildren().get(content(layer.pauseMenu).getChildren().size - 2));
        GameLayerRoundTest.act(1);
        GameLayer restarted = layer();
        assertNotSame(layer, restarted);
        assertEquals(GameState.currentLevelConfig.getStepLimit(), GameState.moves);
        assertEquals(0, GameState.score);

        backKey();
        // The last button leaves for the map, after which no GameLayer is on the stage.
        MapFlowTest.click(content(restarted.pauseMenu).getChildren().peek());
        GameLayerRoundTest.act(1);
        assertNull(layer());
        assertNotNull(map());
    }

    @Test
    public void winTurnsLeftoverMovesIntoBombsAndSavesTheStars() throws Exception {
        LevelResultScreen result = win(openLevel(2));
        assertTrue(result.isShowing());
        assertEquals(0, GameState.moves);
        int stars = 0;
        // Counts the star thresholds the final score reaches; each counted star must also be lit
        // on the result screen.
        for (int score : GameState.currentLevelConfig.getStarScores()) {
            stars += GameState.score >= score ? 1 : 0;
        }
        // The chain alone scores 30: the stars come from the bonus bombs.
        assertTrue(stars > 0);
        p.sunmes.les.actor.StarActor[] shown = (p.sunmes.les.actor.StarActor[]) field(result,
                com.lanrario.fruitparty.achieve.BaseDialog.class, "stars");
        for (int i = 0; i < 3; i++) {
            assertEquals(i < stars, shown[i].isChecked());
        }
        assertNull("level 2 asks for no rating", shownRateDialog());
        // Rebuilt from the saved file, so the record checks the stars as written and not only as
        // cached.
        reloadGameData();
        assertEquals(Integer.valueOf(stars), GameData.getInstance().getLevelRecords().get(2));
    }

    @Test
    public void resultScreenGoesHomeContinuesOrReplays() throws Exception {
        MapFlowTest.click(MapFlowTest.field(win(openLevel(2)), "homeButton"));
        GameLayerRoundTest.act(1);
        // After the home button the map shows no start panel.
        assertFalse(MapFlowTest.find(map(), LevelStartPanel.class).isShowing());

        GameLayer layer = openLevel(2);
        MapFlowTest.click(MapFlowTest.field(win(layer), "replayButton"));
        GameLayerRoundTest.act(1);
        assertNotSame(layer, layer());
        assertEquals(2, GameState.currentLevel);
        assertEquals(GameState.currentLevelConfig.getStepLimit(), GameState.moves);

        // A replayed level (the map's current level is 1): continue opens level 3, also on the
        // desktop, where the map checks every level's data first.
        Application app = Gdx.app;
        // The spied app reports Desktop only for this click. The finally block restores the real
        // app even when the click fails, so later tests are unaffected.
        Gdx.app = spy(app);
        doReturn(ApplicationType.Desktop).when(Gdx.app).getType();
        try {
            // The level-list button of the result screen continues to the next level.
            MapFlowTest.click(MapFlowTest.field(win(layer()), "levelListButton"));
            GameLayerRoundTest.act(2);
        } finally {
            Gdx.app = app;
        }
        assertTrue(MapFlowTest.find(map(), LevelStartPanel.class).isShowing());
        assertEquals(3, GameState.currentLevel);
    }

    @Test
    public void loseOffersMovesRetryOrTheMapWhereThePlayerWas() throws Exception {
        GameData.getInstance().getDailyMissionRecords().clear();
        // Six daily missions, ids 1 to 6, start unfinished; each is later compared with the fruit
        // count of type id − 1.
        for (int id = 1; id <= 6; id++) {
            MissionStatus status = new MissionStatus();
            status.setMissionId(id);
            status.setRewardState(ImagePaths.UNFINISHED);
            GameData.getInstance().getDailyMissionRecords().put(id, status);
        }
        GameLayer layer = openLevel(2);
        lose(layer);
        int price = ItemType.StepHand.getPrice();
        // Leaves price − 1 coins. CONTINUE then cannot be paid, so the coin panel opens and the
        // fail panel stays.
        GameData.getCoins().decreaseValue(GameData.getCoins().getIntValue() - price + 1);
        click(layer.boosterPanel, "CONTINUE");
        assertTrue("short of coins: the coin panel opens", layer.coinPanel.isVisible());
        assertTrue(layer.boosterPanel.isOpen());
        // Now 2 × price − 1 coins; paying leaves price − 1 and five moves.
        GameData.getCoins().increaseValue(price);
        click(layer.boosterPanel, "CONTINUE");
        assertEquals(price - 1, GameData.getCoins().getIntValue());
        assertEquals(5, GameState.moves);
        assertFalse(layer.boosterPanel.isOpen());
        GameLayerRoundTest.playChain(layer);
        // One chain spends one of the five moves.
        assertEquals(4, GameState.moves);
        lose(layer);
        // The level ended twice; the missions hold its fruits once.
        for (int id = 1; id <= 6; id++) {
            assertEquals(layer.fruitCounts[id - 1], GameData.getInstance().getDailyMissionRecords().get(id).getCurrentValue());
        }

        // The second-last button of the fail panel replays the level in a new layer with a full
        // set of moves.
        MapFlowTest.click(content(layer.boosterPanel).getChildren().get(content(layer.boosterPanel).getChildren().size - 2));
        GameLayerRoundTest.act(1);
        assertNotSame(layer, layer());
        assertEquals(GameState.currentLevelConfig.getStepLimit(), GameState.moves);
        lose(layer());
        // On the fail panel the back key leaves for the map, which must keep the scroll of 0 set
        // in openLevel.
        backKey();
        GameLayerRoundTest.act(1);
        assertEquals(0, map().scrollPane.getScrollY(), 0.01f);
    }

    @Test
    public void rateDialogOnEveryThirdLevelUntilRated() throws Exception {
        LevelResultScreen result = win(openLevel(3));
        assertNotNull(shownRateDialog());
        // The back key hides only the rating dialog and keeps the result screen in view.
        backKey();
        assertNull(shownRateDialog());
        assertTrue(result.isShowing());
        MapFlowTest.click(MapFlowTest.field(result, "replayButton"));
        GameLayerRoundTest.act(1);
        result = win(layer());
        // After RATE, the "Rated" record is "1" and a later win shows no dialog.
        click(shownRateDialog(), "RATE");
        assertNull(shownRateDialog());
        MapFlowTest.click(MapFlowTest.field(result, "replayButton"));
        GameLayerRoundTest.act(1);
        win(layer());
        assertNull(shownRateDialog());
        assertEquals("1", GameData.getInstance().getRecordMsg("Rated"));
    }
}
