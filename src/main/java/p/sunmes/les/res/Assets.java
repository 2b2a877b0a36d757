/*
 * Loads and hands out game art and audio for a libGDX app, resolving every name under assetRoot.
 * init stores the batch and, in packed mode, reads the atlas, which getRegion needs before any
 * packed lookup; loose images go through the shared cache map that get and put also use. Music and
 * sound paths pile up in two lists until startLoading hands the existing ones to the AssetManager,
 * whose file resolver uses the same root.
 */
package p.sunmes.les.res;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Images, audio and a shared object cache. Every file name is resolved under {@link #assetRoot}.
 * <ul>
 * <li>usePacked: regions come from the atlas {@link #atlasPath}; otherwise each name is a whole image file.</li>
 * <li>cacheAssets: loose image files are loaded once and kept in the object cache under their name.</li>
 * <li>loadFromNetwork: there is no network source; assets are always read from the local files.</li>
 * <li>verbose: logs what is loaded.</li>
 * </ul>
 * A name missing from the atlas gives a region of the blank texture. Music and sounds noted by
 * loadMusic/loadSounds are queued by startLoading, skipping files that do not exist; the caller
 * polls getManager().update().
 */
public class Assets {
    public static boolean usePacked = true;
    public static String atlasPath = "PAK/pack.png.atlas";
    public static boolean cacheAssets = true;
    public static boolean loadFromNetwork = false;
    public static String assetRoot = "resource";
    public static boolean verbose = false;

    private static Assets instance;

    /**
     * One map for loose-image textures and for any value callers put, so an image name and a put
     * key share the same namespace.
     */
    private final ObjectMap<String, Object> cache = new ObjectMap<String, Object>();
    private final List<String> music = new ArrayList<String>();
    private final List<String> sounds = new ArrayList<String>();
    /**
     * The manager resolves its file names with file(), so a queued path such as "sfx/a.mp3" is
     * read as assetRoot/sfx/a.mp3, the same file that queue checks for existence.
     */
    private final AssetManager manager = new AssetManager(new FileHandleResolver() {
        @Override
        public FileHandle resolve(String fileName) {
            return file(fileName);
        }
    });
    /**
     * Stays null unless init ran with usePacked, and getRegion dereferences it in packed mode.
     */
    private TextureAtlas atlas;
    private Texture blank;
    private Batch batch;

    public static Assets getInstance() {
        if (instance == null) {
            instance = new Assets();
        }
        return instance;
    }

    private static FileHandle file(String name) {
        return Gdx.files.internal(assetRoot + "/" + name);
    }

    private static void log(String message) {
        if (verbose) {
            Gdx.app.log("Assets", message);
        }
    }

    /** Keeps the batch the stage draws with and loads the atlas. */
    public void init(Batch batch) {
        this.batch = batch;
        if (usePacked) {
            log("atlas " + atlasPath);
            // Reading the atlas loads its page images as textures at once, so init must run where
            // Gdx.files and a GL context are ready.
            atlas = new TextureAtlas(file(atlasPath));
        }
    }

    /** A new region on every call, so callers may change it freely. */
    public TextureRegion getRegion(String name) {
        if (!usePacked) {
            // With caching off this is always null, so every call loads a new Texture from the
            // file.
            Texture texture = cacheAssets ? (Texture) cache.get(name) : null;
            if (texture == null) {
                log("image " + name);
                texture = new Texture(file(name));
                if (cacheAssets) {
                    cache.put(name, texture);
                }
            }
            return new TextureRegion(texture);
        }
        // findRegion gives the atlas's own shared region, and it is copied below so a caller's
        // flip or resize leaves the atlas entry unchanged.
        TextureRegion region = atlas.findRegion(name);
        if (region == null) {
            Gdx.app.error("Assets", "missing region " + name);
            // A missing name logs an error and falls back to the whole 1x1 white texture instead
            // of failing.
            return new TextureRegion(getBlankTexture());
        }
        return new TextureRegion(region);
    }

    /** A 1x1 white texture. */
    public Texture getBlankTexture() {
        if (blank == null) {
            Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
            pixmap.setColor(Color.WHITE);
            pixmap.fill();
            blank = new Texture(pixmap);
            // The texture holds its uploaded copy of the pixels, so the pixmap can be freed at
            // once.
            pixmap.dispose();
        }
        return blank;
    }

    /** A white region that callers size and tint, e.g. to cover the stage. */
    public TextureRegion getStageBackground() {
        return new TextureRegion(getBlankTexture());
    }

    /** A white region, e.g. the sprite of a plain particle. */
    public TextureRegion getFrame() {
        return new TextureRegion(getBlankTexture());
    }

    public Object get(String key) {
        return cache.get(key);
    }

    public void put(String key, Object value) {
        cache.put(key, value);
    }

    public AssetManager getManager() {
        return manager;
    }

    public void loadMusic(List<String> paths) {
        music.addAll(paths);
    }

    public void loadSounds(List<String> paths) {
        sounds.addAll(paths);
    }

    /** Queues the noted music and sounds that exist. */
    public void startLoading() {
        // Music is queued before sounds, and within each list the order of the loadMusic and
        // loadSounds calls is kept.
        queue(music, Music.class);
        queue(sounds, Sound.class);
        // Clearing means a second startLoading queues only paths noted since the last one, not the
        // same ones again.
        music.clear();
        sounds.clear();
    }

    private void queue(List<String> paths, Class<?> type) {
        for (String path : paths) {
            // A path with no file is dropped without a message; with verbose on, only queued paths
            // are logged.
            if (file(path).exists()) {
                log("queue " + path);
                manager.load(path, type);
            }
        }
    }
}
