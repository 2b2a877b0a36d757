/*
 * Launches MainScreen afresh for most tests, with Gdx.audio and Gdx.net swapped for Mockito mocks.
 * Music, sound and opened links can then be checked as calls, and nothing plays or goes out. Every
 * test begins from a dropped GameData instance with music and sound on, level 1 unwon and the
 * home-ad preference cleared. A test can relaunch to act out the next start of the game and see
 * whether a saved choice is applied. AfterClass resets the saves, unloads the assets and puts the
 * real audio and net back, so later classes start from real backends.
 */
package com.lanrario.game.fp.layers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.startsWith;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.evvebex.ads.AdCallback;
import com.evvebex.ads.AdManager;
import com.evvebex.ads.ExitAd;
import com.evvebex.ads.HomeAd;
import com.evvebex.oldad.AdConstants;
import com.lanrario.fruitparty.MainScreen;
import com.lanrario.g.fp.state.GameData;

import org.junit.Before;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.lang.reflect.Field;

import app.core.util.ConfigParser;
import p.sunmes.les.GdxTestSupport;
import p.sunmes.les.actor.StarActor;
import p.sunmes.les.res.Assets;

/** The start-menu jobs, from the launch of MainScreen on a headless stage: splash, toggles, map and back, exit, house ads. */
public class MenuJobsTest {

    static Stage stage;
    static Audio audio;
    static Net net;
    /**
     * Every newMusic and newSound call returns these same mocks, so verify sees calls from every
     * track and clip together.
     */
    static final Music music = mock(Music.class);
    static final Sound sound = mock(Sound.class);

    @BeforeClass
    public static void startGdx() {
        GdxTestSupport.start();
        audio = Gdx.audio;
        net = Gdx.net;
        // The real backends are saved first, so restore can put them back.
        Gdx.audio = mock(Audio.class);
        when(Gdx.audio.newMusic(any(FileHandle.class))).thenReturn(music);
        when(Gdx.audio.newSound(any(FileHandle.class))).thenReturn(sound);
        Gdx.net = mock(Net.class);
    }

    @AfterClass
    public static void restore() throws Exception {
        // A fresh instance runs the per-test reset once more; clearing the manager drops the
        // assets that were loaded through the mocks.
        new MenuJobsTest().defaults();
        Assets.getInstance().getManager().clear();
        Gdx.audio = audio;
        Gdx.net = net;
    }

    @Before
    public void defaults() throws Exception {
        newRun();
        GameData.getInstance().setMusicOn(true);
        GameData.getInstance().setSoundEffectOn(true);
        // Removes the level 1 record that the house-ad test saves, then writes everything to the
        // save.
        GameData.getInstance().getLevelRecords().remove(1);
        GameData.save();
        // The house-ad test sets this flag; removing it keeps the home ad off for the other tests.
        Gdx.app.getPreferences("setting").remove("showHomeFullAd");
        AdManager.setAdCallback(null);
    }

    /** Drops the loaded GameData, as a new run of the game reads it back from its file. */
    static void newRun() throws Exception {
        Field field = GameData.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Starts the game with nothing loaded yet; returns its splash. */
    static SplashLayer launch() {
        // An empty manager gives the splash real loading to do, so its bar starts at zero.
        Assets.getInstance().getManager().clear();
        MainScreen screen = new MainScreen();
        screen.create();
        screen.resize(720, 1280);
        stage = ConfigParser.stage;
        // null if the screen did not open with a SplashLayer.
        return MapFlowTest.find(stage.getRoot(), SplashLayer.class);
    }

    static StartMenuLayer launchToMenu() throws Exception {
        newRun();
        launch();
        // At most 3000 steps of 0.1 s; the 1 ms sleep gives the loader's thread time to run
        // between frames.
        for (int i = 0; i < 3000 && MapFlowTest.find(stage.getRoot(), StartMenuLayer.class) == null; i++) {
            act(0.1f);
            Thread.sleep(1); // the files load on the loader's own thread
        }
        // Half a second more lets the switch into the menu finish before the menu is handed back.
        act(0.5f);
        return MapFlowTest.find(stage.getRoot(), StartMenuLayer.class);
    }

    static void act(float seconds) {
        for (float t = 0; t < seconds; t += 1 / 30f) {
            stage.act(1 / 30f);
        }
    }

    /** A tap at a point of the 720x1280 stage (y up). */
    static void tap(float x, float y) {
        // Stage y grows upward and screen y downward, so tap(660, 1245) touches screen y 35, near
        // the top.
        stage.touchDown((int) x, (int) (1280 - y), 0, Buttons.LEFT);
        stage.touchUp((int) x, (int) (1280 - y), 0, Buttons.LEFT);
    }

    static void key(int keycode) {
        stage.keyDown(keycode);
        stage.keyUp(keycode);
    }

    static StarActor toggle(StartMenuLayer menu, int index) {
        int seen = 0;
        for (Actor actor : menu.getChildren()) {
            // Counts only StarActor children in order: index 0 is the music toggle and 1 the sound
            // toggle, as the tests use them; null if there are fewer.
            if (actor instanceof StarActor && seen++ == index) return (StarActor) actor;
        }
        return null;
    }

    /** Taps the start button, with the once-a-day panel of the map kept out of the way. */
    static void tapStart() {
        GameData.getInstance().setRecordMsg("dailyMissionTime", String.valueOf(System.currentTimeMillis()));
        tap(360, 640);
    }

    @Test
    public void launchShowsLogoAndLoadingBarThenTheMenu() throws Exception {
        SplashLayer splash = launch();
        Actor logo = splash.getChildren().peek();
        // The logo starts fully transparent and the bar at zero width.
        assertEquals(0f, logo.getColor().a, 0f);
        assertEquals(0f, splash.progressBar.getWidth(), 0f);
        float last = 0;
        boolean between = false;
        for (int i = 0; i < 9000 && !Assets.getInstance().getManager().isFinished(); i++) {
            Thread.sleep(1);
            stage.act(1 / 30f);
            float width = splash.progressBar.getWidth();
            assertTrue("the bar grows with the loading", width >= last);
            // The bar never runs ahead of the loading: its width stays at or below progress times
            // the 720-wide stage.
            assertTrue(width <= Assets.getInstance().getManager().getProgress() * 720f);
            // Records whether a partly filled bar was seen at least once during loading.
            between |= width > 0 && width < 720;
            last = width;
        }
        assertTrue(between);
        assertEquals(1f, logo.getColor().a, 0f);
        assertTrue(Assets.getInstance().getManager().isLoaded("sound/bg.mp3", Music.class));
        assertTrue(Assets.getInstance().getManager().isLoaded("sound/sound.star.3.mp3", Sound.class));

        // The splash lasts 2 s from the logo's fade-in on, loading included; then it fades to the menu.
        float left = Math.max(2 - splash.elapsed, 0);
        float waited = 0;
        for (; waited < 3 && MapFlowTest.find(stage.getRoot(), StartMenuLayer.class) == null; waited += 1 / 30f) {
            stage.act(1 / 30f);
        }
        // The menu appears after the time owed plus 0.3 s, within 0.1: 0.8 s for the example
        // above.
        assertEquals("the splash waits out its 2 s", left + 0.3f, waited, 0.1f);
        StartMenuLayer menu = MapFlowTest.find(stage.getRoot(), StartMenuLayer.class);
        assertNotNull(menu);
        assertNull(MapFlowTest.find(stage.getRoot(), SplashLayer.class));
        // The second child is one of the menu's animated parts, so it still has actions running.
        assertTrue("the menu is animated", menu.getChildren().get(1).hasActions());
    }

    @Test
    public void musicChoiceIsSavedAndAppliedOnTheNextStart() throws Exception {
        launchToMenu();
        // Earlier launches have used the shared mock, so its calls are cleared before counting.
        clearInvocations(music);
        // 660,1245 is the music toggle in the top-right corner.
        tap(660, 1245);
        assertFalse(GameData.getInstance().isMusicOn());
        verify(music).pause();

        // Relaunching reads the save again, so the off choice must come back from it.
        StartMenuLayer menu = launchToMenu();
        assertFalse(GameData.getInstance().isMusicOn());
        assertFalse(toggle(menu, 0).isChecked());
        // With music saved as off, the new start never calls play.
        verify(music, never()).play();
        tap(660, 1245);
        verify(music).play();
        assertTrue(toggle(menu, 0).isChecked());
    }

    @Test
    public void soundChoiceIsSavedAndAppliedOnTheNextStart() throws Exception {
        launchToMenu();
        tap(550, 1245);
        assertFalse(GameData.getInstance().isSoundEffectOn());

        StartMenuLayer menu = launchToMenu();
        assertFalse(toggle(menu, 1).isChecked());
        // The tap below turns sound back on, yet plays nothing, because the choice was still off
        // when the tap came.
        clearInvocations(sound);
        tap(550, 1245);
        verify(sound, never()).play();
        assertTrue(GameData.getInstance().isSoundEffectOn());
        // This tap comes while sound is on, so its click sound plays exactly once.
        tap(550, 1245);
        verify(sound).play();
    }

    @Test
    public void startZoomsTheMenuAwayAndTheMapBackButtonPlaysTheReverse() throws Exception {
        StartMenuLayer menu = launchToMenu();
        tapStart();
        act(0.1f);
        // After 0.1 s the menu is both larger than 1x and partly faded.
        assertTrue("the menu grows while it fades", menu.getScaleX() > 1f && menu.getColor().a < 1f);
        act(1f);
        MainMapLayer map = MapFlowTest.find(stage.getRoot(), MainMapLayer.class);
        assertNull(menu.getParent());

        // 85,60 is the map's back button near the bottom-left.
        tap(85, 60);
        act(0.1f);
        StartMenuLayer back = MapFlowTest.find(stage.getRoot(), StartMenuLayer.class);
        // After 0.1 s the menu's scale is between 1x and 2x on its way back down, and the map is
        // still attached beneath it.
        assertTrue("the menu shrinks from 2x over the map", back.getScaleX() > 1f && back.getScaleX() < 2f);
        assertNotNull(map.getParent());
        act(0.5f);
        assertNull(map.getParent());
        assertEquals(1f, back.getScaleX(), 0f);
        assertEquals(Touchable.enabled, back.getTouchable());
        // The map's key handler has to leave SceneUtils.inputListeners; otherwise the back key
        // would still reach a map that is gone.
        assertFalse("the map's back key is let go", com.lanrario.g.fp.state.SceneUtils.inputListeners.contains(map.eventHandler, true));
    }

    @Test
    public void backKeyOnTheMapReturnsToTheMenu() throws Exception {
        launchToMenu();
        tapStart();
        act(1f);
        MainMapLayer map = MapFlowTest.find(stage.getRoot(), MainMapLayer.class);
        // The escape key is the desktop's back key.
        key(Keys.ESCAPE);
        act(1f);
        assertNull(map.getParent());
        StartMenuLayer menu = MapFlowTest.find(stage.getRoot(), StartMenuLayer.class);
        assertEquals(1f, menu.getScaleX(), 0f);
        // Back on the menu opens the ExitAd, so the menu holds the key again.
        key(Keys.BACK);
        assertNotNull("the menu takes the back key again", MapFlowTest.find(stage.getRoot(), ExitAd.class));
    }

    @Test
    public void backKeyOnTheMenuOpensTheExitDialog() throws Exception {
        launchToMenu();
        key(Keys.BACK);
        act(0.1f);
        ExitAd dialog = MapFlowTest.find(stage.getRoot(), ExitAd.class);
        assertNotNull(dialog);
        key(Keys.BACK);
        // No act is needed: the second back removes the dialog at once.
        assertNull("the back key closes it", dialog.getParent());

        key(Keys.BACK);
        dialog = MapFlowTest.find(stage.getRoot(), ExitAd.class);
        // "Stay" sits right of the centre on the panel's lower part.
        tap(dialog.getWidth() / 2 + 130, dialog.getChildren().get(1).getY() + 80);
        assertNull(dialog.getParent());
        assertNotNull(MapFlowTest.find(stage.getRoot(), StartMenuLayer.class));
    }

    @Test
    public void houseAdsHomeAdIconsAndMoreGames() throws Exception {
        AdCallback callback = mock(AdCallback.class);
        AdManager.setAdCallback(callback);
        // Dropped after the callback is set, so the level 1 record and the home-ad flag written
        // next are what the launch reads.
        newRun();
        GameData.getInstance().getLevelRecords().put(1, 3);
        GameData.save();
        Gdx.app.getPreferences("setting").putString("showHomeFullAd", "true").flush();
        launchToMenu();
        HomeAd ad = MapFlowTest.find(stage.getRoot(), HomeAd.class);
        assertNotNull("the home ad covers the menu", ad);
        Net browser = Gdx.net;
        // A tap at the centre of the home ad opens a store page, and no full ad is shown yet.
        tap(360, 640);
        verify(browser).openURI(startsWith("https://play.google.com/store/apps/details?id=com."));
        verify(callback, never()).showFullAd();
        // 640,1040 closes the home ad, and only then is the full ad asked for.
        tap(640, 1040);
        assertNull(ad.getParent());
        verify(callback).showFullAd();

        clearInvocations(browser);
        // 360,85 opens another store page from the menu's bottom.
        tap(360, 85);
        verify(browser).openURI(startsWith("https://play.google.com/store/apps/details?id=com."));
        // 30,1250, in the top-left corner, opens the store link from AdConstants.
        tap(30, 1250);
        verify(browser).openURI(AdConstants.storeUrl);
        assertTrue(AdConstants.storeUrl.startsWith("https://"));
    }
}
