/*
 * Holds a level's tutorial as an ordered list of steps, each a plain data holder whose public
 * fields are filled by the level loader and read while the tutorial plays.
 */
package com.lanrario.g.fp.data.element;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.lanrario.g.fp.data.FruitBombType;

/**
 * A level's tutorial: the steps shown one after another, read from the level file's Guide objects.
 */
public class ElementSlot {
    /**
     * Filled in display order; getItems hands out this same array, so callers add and read steps
     * on it directly.
     */
    private final Array<Item> items = new Array<>();

    public Array<Item> getItems() {
        return items;
    }

    /**
     * One tutorial step. cells stay undimmed; path is the chain the hand draws and the player must
     * link; step points at a booster slot (1-based, 0 none); focus picks a top-bar strip to keep
     * lit; anchor places the speech bubble, in map units with y up.
     */
    public static class Item {
        public final Array<BoardCell> cells = new Array<>();
        public final Array<BoardCell> path = new Array<>();
        public int step;
        public int focus;
        /**
         * Starts empty rather than null, so a step without text still has a string to show.
         */
        public String text = "";
        public boolean flip;
        public final Vector2 anchor = new Vector2();
        public final Array<BombSpot> bombSpots = new Array<>();
    }

    /**
     * The bomb a fruit on this cell becomes during the step, instead of a random one.
     */
    public static class BombSpot {
        public BoardCell cell;
        public FruitBombType bombType;
    }
}
