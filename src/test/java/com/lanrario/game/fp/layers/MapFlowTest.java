/*
 * Plays the game headlessly through MainScreen. A class-level start runs the splash until the
 * start menu appears. Each test then switches to the map and checks the level cards, the start
 * panel, the once-a-day mission panel, the advance after a won level and the reward claim. All of
 * them share one static stage, read from ConfigParser after the screen is built, so startGame must
 * run before any helper. Progress lives in the static GameData and GameState, so each test sets
 * the flags it relies on. The static helpers act, find, openMap, click, field and tap are also
 * used by MapJobsTest and MenuJobsTest.
 */
package com.lanrario.game.fp.layers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.lanrario.fruitparty.MainScreen;
import com.lanrario.g.fp.achieve.DailyMissionPanel;
import com.lanrario.g.fp.achieve.LevelStartPanel;
import com.lanrario.g.fp.achieve.RewardPanel;
import com.lanrario.g.fp.config.MissionConfig;
import com.lanrario.g.fp.data.ImagePaths;
import com.lanrario.g.fp.data.MissionStatus;
import com.lanrario.g.fp.state.GameData;
import com.lanrario.g.fp.state.GameState;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.lang.reflect.Field;

import app.core.util.ConfigParser;
import p.sunmes.les.GdxTestSupport;
import p.sunmes.les.listener.ButtonClickListener;
import p.sunmes.les.res.Assets;
import p.sunmes.les.res.DataLoader;

/** The map jobs, played from MainScreen on a headless stage. */
public class MapFlowTest {

    /**
     * Set once in startGame and kept for the whole class; the helpers below all work on this
     * stage.
     */
    static MainScreen screen;
    static Stage stage;

    @BeforeClass
    public static void startGame() {
        // Must come before anything that touches Gdx, since MainScreen and the assets need the
        // headless backend.
        GdxTestSupport.start();
        screen = new MainScreen();
        screen.create();
        screen.resize(720, 1280);
        // Read only after create and resize, so it holds the stage the screen has just built.
        stage = ConfigParser.stage;
        // Splash: loading, 2 s, then the switch to the start menu. The splash loads on a thread;
        // waiting for it keeps a busy machine from outrunning it.
        Assets.getInstance().getManager().finishLoading();
        // At most 600 steps of 0.1 s, that is 60 s of game time, before the assertion below
        // reports a splash that never ended.
        for (int i = 0; i < 600 && find(stage.getRoot(), StartMenuLayer.class) == null; i++) {
            act(0.1f);
        }
        assertNotNull("the splash opens the start menu", find(stage.getRoot(), StartMenuLayer.class));
        act(0.5f); // the switch's black mask fades out and removes itself
    }

    @Before
    public void noDailyPanel() {
        // The once-a-day panel is kept out of the way unless a test asks for it.
        GameData.getInstance().setRecordMsg("dailyMissionTime", String.valueOf(System.currentTimeMillis()));
        // Opening the map reacts to these flags, and wonLevelAdvancesTheMap leaves isLevelWon set,
        // so both start every test cleared.
        GameState.isLevelWon = false;
        GameState.isLevelFailed = false;
    }

    static void act(float seconds) {
        // Fixed frames of 1/30 s, so act(0.5f) runs about 15 frames; float rounding can add one
        // more at the end.
        for (float t = 0; t < seconds; t += 1 / 30f) {
            stage.act(1 / 30f);
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends Actor> T find(Group group, Class<T> type) {
        // Depth-first in child order, so the first match wins when there are several; it returns
        // null when nothing matches.
        for (Actor actor : group.getChildren()) {
            if (type.isInstance(actor)) return (T) actor;
            if (actor instanceof Group) {
                T found = find((Group) actor, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static MainMapLayer openMap() {
        // The layer is built fresh on each call, and the second of game time gives the scene
        // switch room to finish.
        com.lanrario.g.fp.state.SceneUtils.switchScene(new MainMapLayer());
        act(1f);
        MainMapLayer map = find(stage.getRoot(), MainMapLayer.class);
        assertNotNull(map);
        return map;
    }

    /**
     * Calls clicked on every ButtonClickListener directly with a blank event at 0,0, skipping hit
     * testing, so it works even for a hidden or covered button.
     */
    static void click(Actor button) throws Exception {
        for (EventListener l : button.getListeners()) {
            if (l instanceof ButtonClickListener) ((ButtonClickListener) l).clicked(new InputEvent(), 0, 0);
        }
    }

    /**
     * getDeclaredField looks only at the owner's own class, so a field declared in a superclass
     * throws NoSuchFieldException; a value that is not an Actor fails the cast.
     */
    static Actor field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (Actor) f.get(owner);
    }

    @Test
    public void startButtonOpensTheMap() {
        // Tests run in any order, and one may have left the map up, so the menu is put back first.
        if (find(stage.getRoot(), StartMenuLayer.class) == null) {
            com.lanrario.g.fp.state.SceneUtils.switchScene(new StartMenuLayer());
            act(1f);
        }
        // The start button sits at the centre of the screen.
        stage.touchDown(360, 640, 0, Buttons.LEFT);
        stage.touchUp(360, 640, 0, Buttons.LEFT);
        act(1f);
        assertNotNull(find(stage.getRoot(), MainMapLayer.class));
        assertNull("the menu zooms away", find(stage.getRoot(), StartMenuLayer.class));
    }

    /** A tap at the actor's centre, through the stage (after a frame: the map places its cards when drawn). */
    static void tap(Actor actor) {
        stage.draw();
        // act(0) lets the stage handle what the draw set up without moving any animation forward.
        stage.act(0);
        // Centre in the actor's own coordinates, then stage coordinates, then screen coordinates;
        // the screen has y growing downward, and that is what touchDown expects.
        Vector2 at = stage.stageToScreenCoordinates(actor.localToStageCoordinates(
                new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
        stage.touchDown((int) at.x, (int) at.y, 0, Buttons.LEFT);
        stage.touchUp((int) at.x, (int) at.y, 0, Buttons.LEFT);
    }

    @Test
    public void cardOpensStartPanelAndLevel() {
        GameData.getInstance().setCurrentLevelId(1);
        MainMapLayer map = openMap();
        LevelStartPanel panel = find(map, LevelStartPanel.class);
        // A level without config: the red info line, and no panel.
        InputEvent event = new InputEvent();
        // The listener reads its card from the event target, so the target is set to the first
        // child of card 0, the number a real tap would hit.
        event.setTarget(((Group) map.levelActors[0]).getChildren().first());
        // The index is one past the last card, so no level config exists for it.
        new LevelClickListener(map, map.levelActors.length + 1).clicked(event, 0, 0);
        act(0.5f);
        // INFOLABELLL is the stage actor that shows the info line; it turns red for a level it
        // cannot open.
        assertEquals(Color.RED, stage.getRoot().findActor("INFOLABELLL").getColor());
        assertFalse(panel.isShowing());

        // A tap on the card's number opens its panel.
        tap(map.levelActors[0]);
        act(0.5f);
        assertTrue(panel.isShowing());
        // Card index 0 stands for level 1.
        assertEquals(1, GameState.currentLevel);
        assertNotNull(GameState.currentLevelConfig);

        // The start button sits at the bottom of the centred 600x700 frame: stage y 290 + 55 + 60.
        stage.touchDown(360, 1280 - 405, 0, Buttons.LEFT);
        stage.touchUp(360, 1280 - 405, 0, Buttons.LEFT);
        act(1f);
        assertNotNull("the level opens", find(stage.getRoot(), GameLayer.class));
    }

    @Test
    public void dailyPanelShowsOncePerDay() {
        // Clearing the stamp makes today's panel due again.
        GameData.getInstance().setRecordMsg("dailyMissionTime", null);
        assertTrue(DailyMissionPanel.shouldShow());
        MainMapLayer map = openMap();
        assertTrue(find(map, DailyMissionPanel.class).isVisible());
        // Showing the panel stamps today, so a second check the same day says no.
        assertFalse(DailyMissionPanel.shouldShow());
        // Showing the panel creates one daily record for each MissionConfig.
        assertEquals(DataLoader.instance().getAll(MissionConfig.class).size(),
                GameData.getInstance().getDailyMissionRecords().size());

        // A second opening on the same day keeps the panel hidden.
        map = openMap();
        assertFalse(find(map, DailyMissionPanel.class).isVisible());
    }

    @Test
    public void wonLevelAdvancesTheMap() {
        GameData.getInstance().setCurrentLevelId(1);
        // Level records map a level id to its stars: here level 1 with 2 stars.
        GameData.getInstance().getLevelRecords().put(1, 2);
        GameState.currentLevel = 1;
        GameState.isLevelWon = true;
        MainMapLayer map = openMap();
        // Two more seconds let the map finish its advance to the next card and open that level's
        // panel.
        act(2f);
        assertEquals(2, GameData.getInstance().getCurrentLevelId());
        assertEquals(2, GameState.currentLevel);
        assertTrue(find(map, LevelStartPanel.class).isShowing());
        assertFalse(GameState.isLevelWon);
        // Cleared so later tests in this JVM do not see level 1 as passed.
        GameData.getInstance().getLevelRecords().clear();
    }

    @Test
    public void rewardPanelClaimAddsTheReward() throws Exception {
        MissionConfig mc = DataLoader.instance().getAll(MissionConfig.class).values().iterator().next();
        MissionStatus status = new MissionStatus();
        // count() serves as the mission's id both here and as the record key below.
        status.setMissionId(mc.count());
        status.setCurrentValue(mc.getRequirement());
        // Progress at the goal and state FINISHED make the mission claimable, which the count of 1
        // below confirms.
        status.setRewardState(ImagePaths.FINISHED);
        GameData.getInstance().getDailyMissionRecords().clear();
        GameData.getInstance().getDailyMissionRecords().put(mc.count(), status);
        int before = GameData.getBooster(mc.getRewardItem().getItemId()).getIntValue();

        MainMapLayer map = openMap();
        RewardPanel panel = find(map, RewardPanel.class);
        assertEquals(1, panel.getClaimableCount());
        panel.show();
        act(0.5f);
        // claimButton is private to the panel, so it is fetched by reflection and clicked
        // directly.
        click(field(panel, "claimButton"));
        act(0.5f);
        assertEquals(before + mc.getRewardCount(), GameData.getBooster(mc.getRewardItem().getItemId()).getIntValue());
        assertEquals(0, panel.getClaimableCount());
    }
}
