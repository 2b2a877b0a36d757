/*
 * Drives the level result screen on a real stage and reads the star records it saves. Each test
 * starts with no saved data, a fresh GameData, an empty stage and a one-level config whose star
 * scores are 100, 200 and 300. win then sets the level and score, shows the screen and steps the
 * stage until its actions finish.
 */
package com.lanrario.fruitparty.achieve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.lanrario.g.fp.config.LevelConfig;
import com.lanrario.g.fp.state.GameData;
import com.lanrario.g.fp.state.GameState;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import p.sunmes.les.GdxTestSupport;
import p.sunmes.les.res.Assets;
import p.sunmes.les.res.DataLoader;

/** The win screen keeps the best star count of each level. */
public class LevelResultScreenTest {

    static Stage stage;

    @BeforeClass
    public static void startGdx() {
        GdxTestSupport.start();
        stage = GdxTestSupport.newStage();
        Assets.getInstance().init(stage.getBatch());
        DataLoader.instance().register("data/level.txt", LevelConfig.class);
    }

    @Before
    public void freshData() throws Exception {
        // Deleting the save file and nulling the singleton field make the next getInstance start
        // with no records.
        Gdx.files.local("gamedata").delete();
        Field field = GameData.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        stage.clear();
        Map<String, String> row = new HashMap<String, String>();
        row.put("ID", "1");
        row.put("关卡类型", "2");
        row.put("步数限制", "20");
        row.put("目标数量", "5");
        row.put("星级分数", "100,200,300");
        row.put("水果种类", "1,2,3");
        LevelConfig config = new LevelConfig();
        assertTrue(config.validate(row));
        GameState.currentLevelConfig = config;
    }

    private void win(int level, int score) {
        GameState.currentLevel = level;
        GameState.score = score;
        LevelResultScreen screen = new LevelResultScreen();
        stage.addActor(screen);
        screen.show();
        // 120 steps of 1/30 s advance four seconds of actions.
        for (int i = 0; i < 120; i++) {
            stage.act(1 / 30f);
        }
    }

    @Test
    public void onlyABetterResultReplacesTheStars() {
        // 250 reaches 200 but not 300, so two stars; a later 50 leaves the record at 2, while 300
        // meets the top score exactly and gives 3.
        win(4, 250);
        assertEquals(Integer.valueOf(2), GameData.getInstance().getLevelRecords().get(4));
        win(4, 50);
        assertEquals(Integer.valueOf(2), GameData.getInstance().getLevelRecords().get(4));
        win(4, 300);
        assertEquals(Integer.valueOf(3), GameData.getInstance().getLevelRecords().get(4));
        win(5, 10);
        assertEquals(Integer.valueOf(0), GameData.getInstance().getLevelRecords().get(5));
    }
}
