/*
 * Lazily created single instance that keeps the on/off switches and the one current music track.
 * Sounds and music both go through load(), which returns the asset already in the shared
 * AssetManager or loads it synchronously first.
 */
package p.sunmes.les.manager;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

import p.sunmes.les.res.Assets;

/**
 * Plays the sounds and music of {@link Assets#getManager()}, loading a file on first use if it was
 * not loaded yet; files that do not exist are skipped silently. Sounds play only while sound is
 * enabled. The music track plays looping while music is enabled; disabling music pauses it.
 */
public class SoundManager {
    private static SoundManager instance;

    private boolean soundEnabled = true;
    private boolean musicEnabled = true;
    private Music music;

    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    /**
     * Returns null when the path does not resolve to an existing file, and every caller checks for
     * that.
     */
    private static <T> T load(String path, Class<T> type) {
        AssetManager manager = Assets.getInstance().getManager();
        if (!manager.isLoaded(path, type)) {
            if (!manager.getFileHandleResolver().resolve(path).exists()) {
                return null;
            }
            manager.load(path, type);
            // Blocks until this one asset is loaded, so get() below can return it at once.
            manager.finishLoadingAsset(path);
        }
        return manager.get(path, type);
    }

    public void playSound(String path) {
        // While sound is disabled, the file is not loaded at all.
        if (soundEnabled) {
            Sound sound = load(path, Sound.class);
            if (sound != null) {
                sound.play();
            }
        }
    }

    /** Makes the track the current music; asking for the track that is playing changes nothing. */
    public void playMusic(String path) {
        Music next = load(path, Music.class);
        // The same track, if paused or stopped, is stopped and played again from the start.
        if (next == music && music != null && music.isPlaying()) {
            return;
        }
        if (music != null) {
            music.stop();
        }
        // A path with no file leaves no current music once the old track is stopped.
        music = next;
        if (music != null) {
            music.setLooping(true);
            if (musicEnabled) {
                music.play();
            }
        }
    }

    public Music getMusic() {
        return music;
    }

    public void setMusicEnabled(boolean enabled) {
        musicEnabled = enabled;
        if (music != null) {
            if (enabled) {
                // Resumes the current track even if it was stopped rather than paused.
                music.play();
            } else {
                music.pause();
            }
        }
    }

    public void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
    }
}
