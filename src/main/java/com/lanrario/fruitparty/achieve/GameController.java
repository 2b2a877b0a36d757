/*
 * Keeps one hidden water image per registered cell, looked up by cell in waters, and a list of the
 * cells reached since the last update. process() may run any number of times between updates, and
 * update() reveals each reached image once and then empties the list. A cell processed before
 * addCell has been called for it has no image, so update() skips it.
 */
package com.lanrario.fruitparty.achieve;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.lanrario.g.fp.data.element.BoardCell;

import p.sunmes.les.scene.SceneUtils;

/**
 * The water drawn over the board on Flower levels. Every water cell is registered once; when the
 * water reaches a cell it is marked, and the next update draws the marked cells, each fading in.
 */
public class GameController extends Group {

    private final ObjectMap<BoardCell, Image> waters = new ObjectMap<BoardCell, Image>();
    /**
     * process() tests membership with ==, so an equal but different cell object is added as a
     * second entry.
     */
    private final Array<BoardCell> reached = new Array<BoardCell>();

    public void addCell(BoardCell cell) {
        Image water = SceneUtils.createImage("element/shuiwen-1.png");
        water.setSize(80, 80);
        water.setPosition(cell.getX(), cell.getY());
        water.setVisible(false);
        addActor(water);
        waters.put(cell, water);
    }

    public void process(BoardCell cell) {
        if (!reached.contains(cell, true)) {
            reached.add(cell);
        }
    }

    public void update() {
        for (BoardCell cell : reached) {
            Image water = waters.get(cell);
            // A null image means the cell never went through addCell. An image that is already
            // visible is left alone, so its fade is not restarted.
            if (water != null && !water.isVisible()) {
                water.setVisible(true);
                // Alpha is set to 0 first so the fade starts from fully transparent; otherwise the
                // image would appear at full alpha at once.
                water.getColor().a = 0;
                water.addAction(Actions.fadeIn(0.4f));
            }
        }
        // Emptied so the next update() handles only cells reached after this one.
        reached.clear();
    }
}
