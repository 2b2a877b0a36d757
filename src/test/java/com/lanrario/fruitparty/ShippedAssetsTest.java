/*
 * Cross-checks the source tree against the shipped resources. scan runs once before the tests: it
 * collects every quoted asset path from the Java sources and the region names of the packed atlas,
 * and checks that the atlas pages exist. The tests then match image paths against regions and
 * other paths against files, parse the particle effects, and run each table through its config
 * class. All paths are relative to the working directory, so the tests must run from the directory
 * that holds src.
 */
package com.lanrario.fruitparty;

import static org.junit.Assert.*;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.TextureAtlasData;
import com.lanrario.g.fp.config.DiamondPriceConfig;
import com.lanrario.g.fp.config.ItemConfig;
import com.lanrario.g.fp.config.LevelConfig;
import com.lanrario.g.fp.config.MissionConfig;
import com.lanrario.g.fp.config.StarRewardConfig;
import com.lanrario.g.fp.data.ImagePaths;
import com.lanrario.g.fp.data.ItemType;
import com.lanrario.g.fp.data.LevelType;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import org.junit.BeforeClass;
import org.junit.Test;
import p.sunmes.les.data.DataChecker;

/**
 * Every image, sound, effect and table path written in the sources is shipped under
 * src/main/resources/resource (images as regions of the atlas), and every row of the shipped
 * tables is accepted by its config class. A path built from a format ("%d", "%c") needs at least
 * one shipped match.
 */
public class ShippedAssetsTest {
    private static final File ROOT = new File("src/main/resources/resource");
    /**
     * Matches a quoted string of word characters, dots, slashes, percent signs and dashes that
     * ends in one of the listed extensions, such as "dialog/%c.png"; group 1 is the path without
     * quotes.
     */
    private static final Pattern LITERAL = Pattern.compile("\"([\\w./%-]+\\.(png|jpg|mp3|pe|txt))\"");
    private static final Set<String> literals = new TreeSet<String>();
    private static final Set<String> regions = new TreeSet<String>();

    @BeforeClass
    public static void scan() throws IOException {
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
                Matcher m = LITERAL.matcher(new String(Files.readAllBytes(p), StandardCharsets.UTF_8));
                while (m.find()) {
                    literals.add(m.group(1));
                }
            }
        }
        FileHandle atlas = new FileHandle(new File(ROOT, "PAK/pack.png.atlas"));
        // Page images are looked up in the atlas file's own folder, and false leaves the regions
        // unflipped.
        TextureAtlasData data = new TextureAtlasData(atlas, atlas.parent(), false);
        for (TextureAtlasData.Page page : data.getPages()) {
            assertTrue(page.textureFile.path(), page.textureFile.exists());
        }
        for (TextureAtlasData.Region region : data.getRegions()) {
            // Region names are compared with whole paths below, so a name here must include its
            // folder and extension.
            regions.add(region.name);
        }
    }

    private static void assertShipped(String path, Set<String> names) {
        if (path.contains("%")) {
            // Quoting the path and closing the quote around each placeholder makes %d match one or
            // more digits and %c any single character: "dialog/%c.png" becomes
            // \Qdialog/\E.\Q.png\E, which matches "dialog/7.png".
            String regex = Pattern.quote(path).replace("%d", "\\E\\d+\\Q").replace("%c", "\\E.\\Q");
            for (String name : names) {
                if (name.matches(regex)) {
                    return;
                }
            }
            // fail throws, so a formatted path never reaches the exact-name check below.
            fail("nothing shipped for " + path);
        }
        assertTrue("not shipped: " + path, names.contains(path));
    }

    private static Set<String> files() throws IOException {
        Set<String> names = new TreeSet<String>();
        try (Stream<Path> files = Files.walk(ROOT.toPath())) {
            // The walk includes folders and the root itself, and backslashes become slashes so
            // names compare equal on every platform.
            files.forEach(f -> names.add(ROOT.toPath().relativize(f).toString().replace('\\', '/')));
        }
        return names;
    }

    @Test
    public void imagesAreAtlasRegions() {
        // A known literal must be found, or an empty scan would let every loop below pass without
        // checking anything.
        assertTrue(literals.contains("dialog/touying.png"));
        for (String path : literals) {
            if (path.endsWith(".png") || path.endsWith(".jpg")) {
                assertShipped(path, regions);
            }
        }
        for (ItemType type : ItemType.values()) {
            assertShipped(ImagePaths.getItemPicPath(type), regions);
        }
        for (LevelType type : LevelType.values()) {
            // The enum name is part of the image path, so renaming a level type needs a matching
            // region.
            assertShipped("dialog/mubiao-" + type.name() + ".png", regions);
        }
        for (int fruit = 1; fruit <= 6; fruit++) {
            assertShipped(ImagePaths.fruitIcon(fruit), regions);
            assertShipped(ImagePaths.fruitEffect(fruit), regions);
        }
    }

    @Test
    public void soundsEffectsAndTablesAreFiles() throws IOException {
        Set<String> files = files();
        for (String path : literals) {
            if (!path.endsWith(".png") && !path.endsWith(".jpg")) {
                assertShipped(path, files);
            }
            if (path.endsWith(".pe")) {
                ParticleEffect effect = new ParticleEffect();
                effect.loadEmitters(new FileHandle(new File(ROOT, path)));
                // Loading without an error is not enough: an effect file must define at least one
                // emitter.
                assertFalse(path, effect.getEmitters().isEmpty());
            }
        }
    }

    @Test
    public void everyTableRowIsValid() throws Exception {
        Map<String, Class<? extends DataChecker>> tables = new HashMap<String, Class<? extends DataChecker>>();
        tables.put("data/level.txt", LevelConfig.class);
        tables.put("data/shop.txt", DiamondPriceConfig.class);
        tables.put("data/mission.txt", MissionConfig.class);
        tables.put("data/daily.txt", ItemConfig.class);
        tables.put("data/achivement.txt", StarRewardConfig.class);
        for (Map.Entry<String, Class<? extends DataChecker>> table : tables.entrySet()) {
            List<String> lines = Files.readAllLines(new File(ROOT, table.getKey()).toPath(), StandardCharsets.UTF_8);
            String[] columns = lines.get(0).split("\t");
            List<Integer> ids = new ArrayList<Integer>();
            for (String line : lines.subList(1, lines.size())) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                // Without a limit, split drops trailing empty cells, so those columns arrive
                // absent rather than empty.
                String[] cells = line.split("\t");
                Map<String, String> row = new HashMap<String, String>();
                for (int i = 0; i < cells.length && i < columns.length; i++) {
                    row.put(columns[i], cells[i]);
                }
                DataChecker config = table.getValue().getDeclaredConstructor().newInstance();
                assertTrue(table.getKey() + ": " + line, config.validate(row));
                // Ids are collected in file order, so the loop below compares each id with its row
                // position: ids 1, 2, 4 fail at the third row, which must be 3.
                ids.add(config.count());
            }
            // Ids run 1..n: the map and the achievement dialog look rows up by consecutive ids.
            for (int i = 0; i < ids.size(); i++) {
                assertEquals(table.getKey(), Integer.valueOf(i + 1), ids.get(i));
            }
        }
    }
}
