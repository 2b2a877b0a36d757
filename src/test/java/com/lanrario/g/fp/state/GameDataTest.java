/*
 * Checks that GameData's saved progress and settings survive a new run, and that option listeners,
 * achievements and LevelSession change game state as expected. Before each test the local save
 * file is deleted and the singleton is cleared by reflection, so getInstance starts from defaults.
 * Tests then call restart in the middle to drop the object, which makes the next getInstance read
 * back whatever was saved. Calls have to follow the order change, save, restart, read.
 */
package com.lanrario.g.fp.state;

import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.lanrario.g.fp.data.Achieves;
import com.lanrario.g.fp.data.ImagePaths;
import com.lanrario.g.fp.data.MissionStatus;
import com.lanrario.g.fp.data.OptionListeners;
import java.lang.reflect.Field;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import p.sunmes.les.GdxTestSupport;

public class GameDataTest {

    @BeforeClass
    public static void startGdx() {
        GdxTestSupport.start();
    }

    @Before
    public void freshStart() throws Exception {
        // The file is removed before the instance is dropped, so the next getInstance cannot load
        // state left by an earlier test.
        Gdx.files.local("gamedata").delete();
        restart();
    }

    /** Drops the loaded object, as a new run of the game would. */
    private static void restart() throws Exception {
        // GameData keeps its singleton in a private static field named instance; setting it to
        // null makes the next getInstance build a new object.
        Field field = GameData.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    @Test
    public void progressSurvivesSaveAndNewRun() throws Exception {
        GameData data = GameData.getInstance();
        assertEquals(1, data.getCurrentLevelId());
        assertTrue(data.isMusicOn());
        assertEquals(20, GameData.getCoins().getIntValue());
        assertEquals(3, GameData.getBooster(4).getIntValue());
        // Booster id 1 and coins are the same counter object.
        assertSame(GameData.getCoins(), GameData.getBooster(1));

        data.setCurrentLevelId(4);
        data.getLevelRecords().put(3, 2);
        MissionStatus status = new MissionStatus();
        status.setMissionId(7);
        status.setCurrentValue(12);
        status.setRewardState(ImagePaths.FINISHED);
        data.getDailyMissionRecords().put(7, status);
        data.setRecordMsg("Rated", "1");
        data.setLoginRecordTime(1234L);
        data.setMapLayerScrollY(55.5f);
        GameData.getCoins().increaseValue(7);
        GameData.getBooster(4).decreaseValue(1);
        GameData.getStamina().increaseValue(5);
        // Nothing reaches the file until save; without this call, restart would bring back the
        // defaults.
        GameData.save();

        restart();
        GameData back = GameData.getInstance();
        assertNotSame(data, back);
        assertEquals(4, back.getCurrentLevelId());
        assertEquals(Integer.valueOf(2), back.getLevelRecords().get(3));
        assertEquals(12, back.getDailyMissionRecords().get(7).getCurrentValue());
        assertEquals(ImagePaths.FINISHED, back.getDailyMissionRecords().get(7).getRewardState());
        assertEquals("1", back.getRecordMsg("Rated"));
        assertNull(back.getRecordMsg("missing"));
        assertEquals(1234L, back.getLoginRecordTime());
        assertEquals(55.5f, back.getMapLayerScrollY(), 0f);
        // Each value is its default plus the change made above: coins 20 + 7 = 27, booster 4 3 - 1
        // = 2, stamina 5 + 5 = 10.
        assertEquals(27, GameData.getCoins().getIntValue());
        assertEquals(2, GameData.getBooster(4).getIntValue());
        assertEquals(10, GameData.getStamina().getIntValue());
    }

    @Test
    public void optionListenersFlipAndSaveTheSettings() throws Exception {
        // No explicit save is called, yet the off settings survive restart, so each listener
        // stores the flag itself.
        OptionListeners.musicOffListener.call();
        OptionListeners.soundOffListener.call();
        restart();
        assertFalse(GameData.getInstance().isMusicOn());
        assertFalse(GameData.getInstance().isSoundEffectOn());

        OptionListeners.musicOnListener.call();
        restart();
        assertTrue(GameData.getInstance().isMusicOn());
        assertFalse(GameData.getInstance().isSoundEffectOn());
        OptionListeners.soundOnListener.call();
        restart();
        assertTrue(GameData.getInstance().isSoundEffectOn());
    }

    @Test
    public void stepAchievementsCountInRecordMessages() {
        // Increments build up: 1 + 2 = 3, stored as text in the record messages under the
        // constant's name.
        Achieves.Achievement_goodbyemushrooms.increaseAchieve(1);
        Achieves.Achievement_goodbyemushrooms.increaseAchieve(2);
        Achieves.Leaderboard_water_flowers.leaderboardIncreaseAndSubmit(4);
        assertEquals("3", GameData.getInstance().getRecordMsg("Achievement_goodbyemushrooms"));
        assertEquals("4", GameData.getInstance().getRecordMsg("Leaderboard_water_flowers"));
    }

    @Test
    public void finishingALevelEndsTheSession() {
        // finish sets levelFinished and clears inGame in one call.
        GameState.inGame = true;
        GameState.levelFinished = false;
        LevelSession.finish();
        assertTrue(GameState.levelFinished);
        assertFalse(GameState.inGame);
    }
}
