/*
 * Static helpers called from across the game: number and list parsing for table text, a lazily
 * built font shared by every Label, digit-glyph labels and sheet animations built from regions
 * loaded through SceneUtils, and stage-sized images. The static stage field is what other classes
 * size themselves from, so it has to be assigned before any dialog or fitted group is built. The
 * number parsers never throw on bad text, but split and splitToInts throw on a null string.
 */
package app.core.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

import p.sunmes.les.actor.NumberLabel;
import p.sunmes.les.actor.anim.FrameAnimatedActor;
import p.sunmes.les.res.Assets;
import p.sunmes.les.res.DataLoader;
import p.sunmes.les.scene.SceneUtils;

/**
 * Shared helpers: the stage the scenes are added to, text parsing, labels, animations and
 * stage-sized images. The number parsers trim their input and give the default on null, empty or
 * invalid text. parseIntArray reads the integers separated by any other characters (the tables use
 * commas); split and splitToInts take a literal separator. encode is an HTTP GET returning the body.
 */
public class ConfigParser {
    /**
     * BaseDialog reads its size from here, so this must be set before the first dialog is
     * constructed.
     */
    public static Stage stage;
    public static Actor loadingOverlay;

    public byte flags;
    public int version;

    /**
     * Created on the first createLabel call and then shared by every label made here; nothing in
     * this class disposes it.
     */
    private static BitmapFont font;

    public static String format(String format, Object... args) {
        return String.format(format, args);
    }

    /**
     * Catching RuntimeException covers both a null string (trim throws NullPointerException) and
     * bad digits; for example " 42 " gives 42 and "4x" gives def.
     */
    public static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    public static long parseLong(String s, long def) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    public static float parseFloat(String s, float def) {
        try {
            return Float.parseFloat(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    public static int[] parseIntArray(String s) {
        List<Integer> values = new ArrayList<Integer>();
        if (s != null) {
            // Any run of characters other than digits and '-' separates values, so "3, -4;5" gives
            // [3, -4, 5]. A leading separator yields an empty first part, which is skipped below.
            // A part such as "1-2" parses to 0.
            for (String part : s.split("[^0-9-]+")) {
                if (!part.isEmpty()) {
                    values.add(parseInt(part, 0));
                }
            }
        }
        // Copies the values into a primitive array; null or digit-free input gives an empty array.
        int[] result = new int[values.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = values.get(i);
        }
        return result;
    }

    public static int[] splitToInts(String s, String sep) {
        // Empty parts between separators become 0, so "1||2" on "|" gives [1, 0, 2]. An empty
        // string gives a single part and therefore [0].
        String[] parts = split(s, sep);
        int[] result = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            result[i] = parseInt(parts[i], 0);
        }
        return result;
    }

    /** Splits on the literal separator; trailing empty parts are dropped. */
    public static String[] split(String s, String sep) {
        // Pattern.quote makes characters such as '|' or '.' match themselves instead of acting as
        // regex syntax.
        return s.split(Pattern.quote(sep));
    }

    /** Fetches the url with an HTTP GET and returns the body decoded with the charset. */
    public static String encode(String url, String charset) throws IOException {
        // try-with-resources closes the stream whether the copy succeeds or throws. Network and
        // charset errors reach the caller as IOException.
        try (InputStream in = new URL(url).openStream()) {
            return StreamUtils.copyStreamToString(in, 4096, charset);
        }
    }

    /** Whether the time falls on today's local calendar day. */
    public static boolean isSameDay(long millis) {
        // Both calendars use the default time zone, so the day boundary is local midnight.
        // Comparing the year as well as the day of year stops the same date one year apart from
        // matching.
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
    }

    /** Loads the registered config tables that are not loaded yet. */
    public static void loadConfig() {
        DataLoader.instance().load();
    }

    public static Label createLabel(String text) {
        if (font == null) {
            // One font for the 720x1280 design: DejaVu Sans Condensed Bold at 32 px, outlined so
            // that it reads on light and dark art.
            font = new BitmapFont(Gdx.files.internal(Assets.assetRoot + "/font/DejaVuSansCondensed-Bold.fnt"));
            // Linear filtering keeps the glyphs smooth when labels are scaled.
            font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }
        return new Label(text, new Label.LabelStyle(font, Color.WHITE));
    }

    public static Label createLabel() {
        return createLabel("");
    }

    /** A NumberLabel with the glyphs dialog/0.png .. dialog/9.png, dialog/x.png and dialog/slash.png. */
    public static NumberLabel createHudLabel() {
        NumberLabel label = new NumberLabel();
        for (char c : "0123456789x".toCharArray()) {
            label.setGlyph(c, SceneUtils.loadRegion("dialog/" + c + ".png"));
        }
        // The '/' glyph gets its own file name because the character cannot appear in a path built
        // the way the loop builds them.
        label.setGlyph('/', SceneUtils.loadRegion("dialog/slash.png"));
        return label;
    }

    /** Splits the image into cols x rows equal frames, taken row by row. */
    public static FrameAnimatedActor createAnimation(String sheet, int cols, int rows, float frameDuration) {
        TextureRegion region = SceneUtils.loadRegion(sheet);
        List<TextureRegion> frames = new ArrayList<TextureRegion>();
        // Frame size is the sheet size under integer division, so a 512x256 sheet at 4x2 gives
        // 128x128 frames. split returns rows top first, so frames run left to right and then down.
        // A cols or rows of 0 throws ArithmeticException.
        for (TextureRegion[] row : region.split(region.getRegionWidth() / cols, region.getRegionHeight() / rows)) {
            frames.addAll(Arrays.asList(row));
        }
        FrameAnimatedActor actor = new FrameAnimatedActor();
        actor.setFrames(frames, frameDuration);
        return actor;
    }

    /** A white image the size of the stage. */
    public static Image newImage() {
        return SceneUtils.createStageImage();
    }

    public static void fitToScreen(Group group) {
        SceneUtils.fitToStage(group);
    }
}
