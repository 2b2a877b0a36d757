/*
 * Runs DataLoader and SoundManager against the asset folder under p/sunmes/les/res/testroot, on
 * the headless setup from GdxTestSupport. setUp swaps Assets.assetRoot and keeps the original
 * Gdx.audio, which the sound test replaces with a mock. tearDown restores both, so later test
 * classes see the originals.
 */
package p.sunmes.les.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;

import java.util.Arrays;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import app.core.util.ConfigParser;
import p.sunmes.les.GdxTestSupport;
import p.sunmes.les.data.DataChecker;
import p.sunmes.les.manager.SoundManager;

public class ResourcesTest {
    private static String root;
    private static Audio audio;

    /**
     * Keeps the whole row and parses its ID column with 0 as the fallback passed to parseInt.
     * validate rejects rows whose ID is 0, and count() returns the ID.
     */
    public static class Item implements DataChecker {
        int id;
        Map<String, String> row;

        @Override
        public boolean validate(Map<String, String> row) {
            this.row = row;
            id = ConfigParser.parseInt(row.get("ID"), 0);
            return id != 0;
        }

        @Override
        public int count() {
            return id;
        }
    }

    @BeforeClass
    public static void setUp() {
        GdxTestSupport.start();
        root = Assets.assetRoot;
        audio = Gdx.audio;
        Assets.assetRoot = "p/sunmes/les/res/testroot";
    }

    @AfterClass
    public static void tearDown() {
        Assets.assetRoot = root;
        Gdx.audio = audio;
    }

    @Test
    public void tableRowsAreValidatedAndKeptById() {
        DataLoader.instance().register("data/items.txt", Item.class);
        DataLoader.instance().load();
        Map<Integer, Item> all = DataLoader.instance().getAll(Item.class);
        // Only the rows with IDs 1 and 3 are expected, in that order; a row whose ID parses to 0
        // is rejected by validate, so get(Item.class, 0) is null below.
        assertEquals(Arrays.asList(1, 3), Arrays.asList(all.keySet().toArray()));
        Item apple = DataLoader.instance().get(Item.class, 1);
        assertEquals("苹果", apple.row.get("名称"));
        assertEquals("5", apple.row.get("数量"));
        assertNull(DataLoader.instance().get(Item.class, 3).row.get("数量"));
        assertNull(DataLoader.instance().get(Item.class, 0));
    }

    @Test
    public void soundAndMusicObeyTheirFlags() {
        Sound sound = mock(Sound.class);
        Music music = mock(Music.class);
        // Every newSound and newMusic call returns the same mock, so the counts below cover all
        // files played.
        Gdx.audio = mock(Audio.class);
        when(Gdx.audio.newSound(any(FileHandle.class))).thenReturn(sound);
        when(Gdx.audio.newMusic(any(FileHandle.class))).thenReturn(music);
        SoundManager manager = SoundManager.getInstance();

        manager.setSoundEnabled(false);
        manager.playSound("sound/beep.mp3");
        verify(sound, never()).play();
        manager.setSoundEnabled(true);
        manager.playSound("sound/beep.mp3");
        // A file that doesn't exist must not reach play(), so the count stays at the 1 from the
        // previous call.
        manager.playSound("sound/missing.mp3");
        verify(sound, times(1)).play();

        manager.setMusicEnabled(false);
        // With music disabled the track is still loaded, stored and set to loop, but not started;
        // enabling the flag afterwards starts that stored track.
        manager.playMusic("sound/song.mp3");
        assertSame(music, manager.getMusic());
        verify(music).setLooping(true);
        verify(music, never()).play();
        manager.setMusicEnabled(true);
        verify(music, times(1)).play();
        // A missing track leaves no current music.
        manager.playMusic("sound/missing.mp3");
        assertNull(manager.getMusic());
    }
}
