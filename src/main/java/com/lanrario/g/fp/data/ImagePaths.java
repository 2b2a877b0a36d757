/*
 * Builds asset paths and small image actors from game values. Fruit types are numbered into path
 * patterns, while items and level goals use the enum constant's name, so renaming a constant needs
 * a matching image file. It also holds the two reward state codes stored in MissionStatus and a
 * set of global static flags.
 */
package com.lanrario.g.fp.data;

import app.core.util.ConfigParser;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.lanrario.g.fp.config.LevelConfig;
import p.sunmes.les.actor.StarActor;
import p.sunmes.les.scene.SceneUtils;

import java.util.List;

/**
 * Image paths of fruits, items and level goals, and the mission reward states. The flags are read
 * by the layers and never set.
 */
public final class ImagePaths {
    public static final int UNFINISHED = 0;
    /**
     * MissionStatus and RewardPanel compare reward states against these two codes with ==.
     */
    public static final int FINISHED = 1;

    public static boolean enhance;
    public static boolean levelLoaded;
    public static boolean virtual;
    public static boolean paused;
    public static boolean gameStarted;
    public static boolean tutorialShown;
    public static boolean soundPlaying;

    /**
     * Picture of fruit type 1..6.
     */
    public static String fruitIcon(int type) {
        return ConfigParser.format("element/shuiguo-%d.png", type);
    }

    /**
     * Burst sheet of fruit type 1..6, 8 columns by 2 rows.
     */
    public static String fruitEffect(int type) {
        return ConfigParser.format("element/shuiguo-%d-posuidonghua.png", type);
    }

    /**
     * One fruit picture per fruit target of the level, in target order.
     */
    public static String[] getElementPicPaths(LevelConfig config) {
        List<int[]> targets = config.getFruitTargets();
        String[] paths = new String[targets.size()];
        for (int i = 0; i < paths.length; i++) {
            // Element 0 of each target array is the fruit type; an empty target list gives an
            // empty array.
            paths[i] = fruitIcon(targets.get(i)[0]);
        }
        return paths;
    }

    public static String getItemPicPath(ItemType type) {
        // Uses the constant's name, so Saw gives dialog/daoju-Saw.png.
        return "dialog/daoju-" + type.name() + ".png";
    }

    /**
     * The goal picture of a level type, in a group of its size.
     */
    public static Group createLevelIcon(LevelType type) {
        Image image = SceneUtils.createImage("dialog/mubiao-" + type.name() + ".png");
        Group group = new Group();
        group.addActor(image);
        // Sized to the image, so callers can measure and align the group as they would the picture
        // itself.
        group.setSize(image.getWidth(), image.getHeight());
        return group;
    }

    public static StarActor createStarIcons() {
        return new StarActor(SceneUtils.createImage("dialog/xingxing-icon.png"),
                SceneUtils.createImage("dialog/xingxing-icon2.png"));
    }
}
