package com.lanrario.fruitparty.achieve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.lanrario.g.fp.config.LevelConfig;
import com.lanrario.g.fp.state.GameData;
import com.lanrario.g.fp.state.GameState;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import p.sunmes.les.GdxTestSupport;
import p.sunmes.les.listener.ButtonClickListener;
import p.sunmes.les.res.Assets;
import p.sunmes.les.res.DataLoader;

/** The win screen: best stars kept per level, and the rating request on every third level. */
public class LevelResultScreenTest {

    static Stage stage;
    static Net net;

    @BeforeClass
    public static void startGdx() {
        GdxTestSupport.start();
        stage = GdxTestSupport.newStage();
        Assets.getInstance().init(stage.getBatch());
        DataLoader.instance().register("data/level.txt", LevelConfig.class);
        net = Gdx.net;
        Gdx.net = mock(Net.class);
    }

    @AfterClass
    public static void restoreNet() {
        Gdx.net = net;
    }

    @Before
    public void freshData() throws Exception {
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

    private LevelResultScreen win(int level, int score) {
        GameState.currentLevel = level;
        GameState.levelCount = score;
        LevelResultScreen screen = new LevelResultScreen();
        stage.addActor(screen);
        screen.show();
        for (int i = 0; i < 120; i++) {
            stage.act(1 / 30f);
        }
        return screen;
    }

    static void click(Group root, String word) {
        for (Actor actor : root.getChildren()) {
            if (actor instanceof Group) {
                Group group = (Group) actor;
                for (Actor child : group.getChildren()) {
                    if (child instanceof Label && word.contentEquals(((Label) child).getText())) {
                        for (EventListener l : group.getListeners()) {
                            ((ButtonClickListener) l).clicked(new InputEvent(), 0, 0);
                        }
                    }
                }
                click(group, word);
            }
        }
    }

    private RateDialog shownRateDialog() {
        for (Actor actor : stage.getActors()) {
            if (actor instanceof RateDialog && ((RateDialog) actor).isShowing()) {
                return (RateDialog) actor;
            }
        }
        return null;
    }

    @Test
    public void bestStarsAreSaved() {
        LevelResultScreen screen = win(4, 250);
        assertEquals(Integer.valueOf(2), GameData.getInstance().getLevelRecords().get(4));
        assertTrue(screen.stars[0].isChecked());
        assertTrue(screen.stars[1].isChecked());
        assertFalse(screen.stars[2].isChecked());
        win(4, 50);
        assertEquals(Integer.valueOf(2), GameData.getInstance().getLevelRecords().get(4));
        win(4, 300);
        assertEquals(Integer.valueOf(3), GameData.getInstance().getLevelRecords().get(4));
        win(5, 10);
        assertEquals(Integer.valueOf(0), GameData.getInstance().getLevelRecords().get(5));
    }

    @Test
    public void rateDialogOnEveryThirdLevelUntilRated() {
        win(4, 150);
        assertNull(shownRateDialog());
        win(3, 150);
        RateDialog rate = shownRateDialog();
        assertTrue(rate != null);
        click(rate, "RATE");
        assertFalse(rate.isShowing());
        assertEquals("1", GameData.getInstance().getRecordMsg("Rated"));
        LevelResultScreen after = win(6, 150);
        assertNull(after.rateDialog);
        assertNull(shownRateDialog());
    }
}
