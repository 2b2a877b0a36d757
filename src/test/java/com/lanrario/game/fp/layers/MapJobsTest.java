/*
 * Checks the map layer's own work: card states, badges, the mission and star-reward panels, the
 * stamina video, butterflies, the corner shop, saved progress, the desktop level-file check and
 * the platform buttons. It borrows MapFlowTest's launch and helpers, plus GameLayerRoundTest's
 * level play. Every test starts and ends from an empty save with a dropped GameData instance.
 * newRun lets a test act out the next start of the game, so GameData must be read back from its
 * file.
 */
package com.lanrario.game.fp.layers;

import static com.lanrario.game.fp.layers.MapFlowTest.act;
import static com.lanrario.game.fp.layers.MapFlowTest.click;
import static com.lanrario.game.fp.layers.MapFlowTest.field;
import static com.lanrario.game.fp.layers.MapFlowTest.find;
import static com.lanrario.game.fp.layers.MapFlowTest.openMap;
import static com.lanrario.game.fp.layers.MapFlowTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.spy;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.evvebex.ads.AdManager;
import com.lanrario.fruitparty.achieve.Butterfly;
import com.lanrario.g.fp.achieve.DailyMissionPanel;
import com.lanrario.g.fp.achieve.FlyingAnimal;
import com.lanrario.g.fp.achieve.MenuPanel;
import com.lanrario.g.fp.config.DiamondPriceConfig;
import com.lanrario.g.fp.config.LevelConfig;
import com.lanrario.g.fp.config.MissionConfig;
import com.lanrario.g.fp.config.StarRewardConfig;
import com.lanrario.g.fp.data.LevelType;
import com.lanrario.g.fp.data.MissionStatus;
import com.lanrario.g.fp.state.GameData;
import com.lanrario.g.fp.state.GameState;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import app.core.util.ConfigParser;
import p.sunmes.les.actor.ParticleActor;
import p.sunmes.les.actor.StarActor;
import p.sunmes.les.listener.ButtonClickListener;
import p.sunmes.les.res.DataLoader;

/** The map's own jobs, from MainScreen on a headless stage (MapFlowTest's start and helpers). */
public class MapJobsTest {

    @BeforeClass
    public static void startGame() {
        // Builds the screen and waits for the menu exactly as MapFlowTest does, so both classes
        // drive the same shared stage.
        MapFlowTest.startGame();
    }

    /**
     * Runs both before and after each test, so no test can leave saved progress or a set ad
     * callback for the next.
     */
    @Before
    @After
    public void freshRun() throws Exception {
        // The file is deleted before the instance is dropped, so the next GameData.getInstance()
        // finds no gamedata file to read.
        Gdx.files.local("gamedata").delete();
        newRun();
        GameData.getInstance().setRecordMsg("dailyMissionTime", String.valueOf(System.currentTimeMillis()));
        GameState.isLevelWon = false;
        GameState.isLevelFailed = false;
        // Some runs set a callback on the static AdManager; null here keeps it from reaching the
        // next test.
        AdManager.setAdCallback(null);
    }

    /** The next start of the game: GameData is read from the saved file again. */
    static void newRun() throws Exception {
        // The private static instance is cleared by reflection; the next getInstance() builds a
        // new one.
        Field instance = GameData.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The map's buttons in the order it adds them: back, daily, achievements, platform x2, video. */
    static Array<Actor> buttons(MainMapLayer map) {
        Array<Actor> buttons = new Array<Actor>();
        // Only the map's direct children are looked at, and an actor is added once for every
        // ButtonClickListener it holds, so the indices used below rely on one listener per button.
        for (Actor actor : map.getChildren()) {
            for (EventListener l : actor.getListeners()) {
                if (l instanceof ButtonClickListener) buttons.add(actor);
            }
        }
        return buttons;
    }

    static int litStars(Actor card) {
        int lit = 0;
        for (Actor actor : ((Group) card).getChildren()) {
            // A lit star is a StarActor child that is checked; the card must be a Group or the
            // cast fails.
            if (actor instanceof StarActor && ((StarActor) actor).isChecked()) lit++;
        }
        return lit;
    }

    @Test
    public void mapShowsPassedCurrentAndLockedCards() {
        // Level 1 is won with 3 stars and level 2 with 1, and level 3 is current, so cards 0, 1
        // and 2 are passed, passed and current, and card 3 is locked.
        GameData.getInstance().getLevelRecords().put(1, 3);
        GameData.getInstance().getLevelRecords().put(2, 1);
        GameData.getInstance().setCurrentLevelId(3);
        MainMapLayer map = openMap();
        assertEquals(DataLoader.instance().getAll(LevelConfig.class).size(), map.levelActors.length);
        assertEquals(3, litStars(map.levelActors[0]));
        assertEquals(1, litStars(map.levelActors[1]));
        Group current = (Group) map.levelActors[2];
        assertNull("no stars on the current card", current.findActor("star_0"));
        // Only an open card's number carries a listener: one on the current card, none on a locked
        // one.
        assertEquals(1, current.getChildren().first().getListeners().size);
        assertEquals("locked", 0, ((Group) map.levelActors[3]).getChildren().first().getListeners().size);
        // The avatar is centred on the current card within 0.1, and sits about 75 above the card's
        // bottom within 10.1.
        assertEquals(current.getX() + current.getWidth() / 2, map.avatarGroup.getX(Align.center), 0.1f);
        assertEquals(current.getY() + 75, map.avatarGroup.getY(), 10.1f);
        assertTrue(find(map, FlyingAnimal.class) != null);
        assertTrue("snow", find(map, ParticleActor.class).isActive());
    }

    @Test
    public void playFinishesADailyMissionAndTheMapShowsItsBadge() throws Exception {
        // Today's missions, each three short of its goal.
        new DailyMissionPanel().refresh();
        for (MissionStatus status : GameData.getInstance().getDailyMissionRecords().values()) {
            status.setCurrentValue(DataLoader.instance().get(MissionConfig.class, status.getMissionId()).getRequirement() - 3);
        }
        // GameLayerRoundTest keeps its own stage field, so it is pointed at the shared stage
        // first.
        GameLayerRoundTest.stage = ConfigParser.stage;
        GameLayer layer = GameLayerRoundTest.openLevel();
        // With one move left, the chain below is the last move and ends the level.
        GameState.moves = 1;
        // Three fruits of one type on the last move: that fruit's mission is done.
        GameLayerRoundTest.playChain(layer);
        assertTrue(layer.gameOver);

        MainMapLayer map = openMap();
        // Only the mission for the chained fruit reaches its goal, so exactly one is claimable and
        // the left badge shows.
        assertEquals(1, map.missionPanel.getClaimableCount());
        assertTrue(field(map, "badgeLeft").isVisible());
        // Index 1 is the daily button in the order given for buttons().
        tap(buttons(map).get(1));
        act(0.5f);
        assertTrue(map.missionPanel.isShowing());
    }

    @Test
    public void starRewardClaimAddsItemsAndFliesThemIn() throws Exception {
        StarRewardConfig first = DataLoader.instance().get(StarRewardConfig.class, 1);
        // Level 1's stars are set to the first star reward's threshold, so that reward is
        // claimable and the right badge shows.
        GameData.getInstance().getLevelRecords().put(1, first.getStars());
        int items = GameData.getBooster(first.getItemType().getItemId()).getIntValue();
        MainMapLayer map = openMap();
        assertTrue(field(map, "badgeRight").isVisible());
        tap(buttons(map).get(2));
        act(0.5f);
        assertTrue(map.achievementPanel.isShowing());
        // Counted before the claim, so the one extra root child afterwards is the flying reward.
        int shown = ConfigParser.stage.getRoot().getChildren().size;
        click(field(map.achievementPanel, "claimButton"));
        assertEquals(items + first.getItemCount(), GameData.getBooster(first.getItemType().getItemId()).getIntValue());
        assertEquals(1, GameData.getInstance().getAchiveRecords().size());
        assertEquals("the reward flies in", shown + 1, ConfigParser.stage.getRoot().getChildren().size);
        // The badge is checked only after close, so closing the panel is what brings the map's
        // badge up to date.
        map.achievementPanel.close();
        assertFalse(field(map, "badgeRight").isVisible());
    }

    @Test
    public void videoOnTheMapGivesFiveStamina() throws Exception {
        MainMapLayer map = openMap();
        // Index 5 is the video button.
        Actor video = buttons(map).get(5);
        // A fresh save shows 5 stamina.
        assertEquals("5", GameLayerRoundTest.text(map.staminaNumber));
        tap(video);
        // No act runs between the tap and these checks, so the grant of 5 (5 + 5 = 10) and the
        // label update happen inside the tap itself.
        assertEquals(10, GameData.getStamina().getIntValue());
        assertEquals("10", GameLayerRoundTest.text(map.staminaNumber));
        assertNull("the button is gone", video.getParent());
        // A new run reads the save again and still shows 10, so the grant was written to the file.
        newRun();
        assertEquals("10", GameLayerRoundTest.text(openMap().staminaNumber));
    }

    @Test
    public void butterflyGivesADiamondUpToTwentyADay() {
        MainMapLayer map = openMap();
        // Today is stamped with 19 diamonds already given, so exactly one is left of the day's 20.
        GameData.getInstance().setRecordMsg("butterflyRecordTime", String.valueOf(System.currentTimeMillis()));
        GameData.getInstance().setRecordMsg("butterflyDiamond", "19");
        int coins = GameData.getCoins().getIntValue();
        Random random = MathUtils.random;
        // Every roll comes out at 95 of 100.
        MathUtils.random = new Random() {
            @Override
            public float nextFloat() {
                return 0.95f;
            }
        };
        try {
            for (int i = 0; i < 2; i++) {
                Butterfly butterfly = new Butterfly();
                map.addActor(butterfly);
                butterfly.setPosition(300, 600);
                tap(butterfly);
                // The total stays at coins + 1 on both rounds: the first tap gives the twentieth
                // diamond, and the second gives nothing.
                assertEquals("the second is over the day's 20", coins + 1, GameData.getCoins().getIntValue());
            }
        } finally {
            MathUtils.random = random;
        }
        assertEquals("20", GameData.getInstance().getRecordMsg("butterflyDiamond"));
    }

    @Test
    public void cornerPanelUnfoldsTheCoinShopAndTheMaskFoldsIt() throws Exception {
        MainMapLayer map = openMap();
        MenuPanel panel = find(map, MenuPanel.class);
        // The shop is the panel's last child, and its first child is the tab that unfolds it.
        Group shop = (Group) panel.getChildren().peek();
        tap(panel.getChildren().first());
        assertTrue(shop.isVisible());
        assertTrue(panel.getMask().isVisible());
        // The shop holds one entry for each DiamondPriceConfig.
        assertEquals(DataLoader.instance().getAll(DiamondPriceConfig.class).size(), shop.getChildren().size);
        click(panel.getMask());
        assertFalse(shop.isVisible());
        assertFalse(panel.getMask().isVisible());
    }

    @Test
    public void progressComesBackInTheNextRun() throws Exception {
        // Level 2 won with three stars; the next run shows them, and the star reward claimed then.
        GameLayerRoundTest.stage = ConfigParser.stage;
        GameLayer layer = GameLayerRoundTest.openLevel();
        // The third star threshold gives a three-star score; showing the result screen records and
        // saves the level.
        GameState.score = GameState.currentLevelConfig.getStarScores()[2];
        layer.resultScreen.show();
        newRun();
        MainMapLayer map = openMap();
        // Card index 1 is level 2, the level that openLevel plays.
        assertEquals(3, litStars(map.levelActors[1]));

        StarRewardConfig first = DataLoader.instance().get(StarRewardConfig.class, 1);
        // The expected count is taken before the claim: the current amount plus the reward's item
        // count.
        int items = GameData.getBooster(first.getItemType().getItemId()).getIntValue() + first.getItemCount();
        map.achievementPanel.show();
        click(field(map.achievementPanel, "claimButton"));
        // Dropping the instance after the claim checks that the items and the claim record were
        // both saved.
        newRun();
        assertEquals(items, GameData.getBooster(first.getItemType().getItemId()).getIntValue());
        assertEquals(1, GameData.getInstance().getAchiveRecords().size());
    }

    @Test
    public void desktopMapChecksEachLevelFileAgainstItsConfig() throws Exception {
        int checked = 0;
        for (LevelConfig config : DataLoader.instance().getAll(LevelConfig.class).values()) {
            // Each level that is not of type Fruits is expected to print exactly one OK marker.
            if (config.getType() != LevelType.Fruits) checked++;
        }
        Application app = Gdx.app;
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        // The Mockito spy answers Desktop for getType, so the map takes its desktop path; the real
        // app is put back in finally.
        Gdx.app = spy(app);
        doReturn(ApplicationType.Desktop).when(Gdx.app).getType();
        // Both streams are caught with autoflush in UTF-8, so the marker text can be matched after
        // decoding.
        System.setOut(new PrintStream(log, true, "UTF-8"));
        System.setErr(new PrintStream(errors, true, "UTF-8"));
        try {
            // Building the layer is enough to run the check; it is never added to the stage.
            new MainMapLayer();
        } finally {
            Gdx.app = app;
            System.setOut(out);
            System.setErr(err);
        }
        // The limit of -1 keeps empty trailing pieces, so the piece count minus one equals the
        // number of markers: two markers split "a[m]b[m]" into 3 pieces.
        assertEquals(checked, log.toString("UTF-8").split("\\[配置OK]", -1).length - 1);
        // Any output at all on the error stream fails the run.
        assertEquals("", errors.toString("UTF-8"));
    }

    @Test
    public void platformButtonsAnswerNotAvailable() {
        MainMapLayer map = openMap();
        // Indices 3 and 4 are the two platform buttons.
        tap(buttons(map).get(3));
        tap(buttons(map).get(4));
        int messages = 0;
        // getActors gives only the root's direct children, so a message is counted only when its
        // label sits directly on the root.
        for (Actor actor : ConfigParser.stage.getActors()) {
            if (actor instanceof Label && "Not available".contentEquals(((Label) actor).getText())) messages++;
        }
        assertEquals(2, messages);
    }
}
