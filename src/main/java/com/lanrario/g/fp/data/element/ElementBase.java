/*
 * Base type of board elements: it ties an element to at most one cell and to its fixed level. It
 * also gives ElementBoard the hooks fire and moved, which the board calls during its update
 * passes. An element is placed with setElement, may move any number of times by detach and
 * setElement, and is finally destroyed, after which isActive stays false.
 */
package com.lanrario.g.fp.data.element;

import com.badlogic.gdx.utils.Array;
import com.lanrario.g.fp.data.ElementLevel;

/**
 * Anything that stands on a board cell. Each kind lives on one ElementLevel. Leaving the cell only
 * clears the cell's slot while it still holds this element, so two elements can swap places by
 * detaching and setting each in turn. Identity is the element itself (it keys the view map).
 */
public abstract class ElementBase {
    final ElementLevel level;
    BoardCell cell;
    private boolean active = true;

    protected ElementBase(ElementLevel level) {
        this.level = level;
    }

    public BoardCell getCell() {
        return cell;
    }

    /**
     * Leaves the cell; getCell() is null afterwards.
     */
    public void detach() {
        if (cell != null) {
            cell.clear(this);
            cell = null;
        }
    }

    /**
     * Leaves the board for good.
     */
    public void destroy() {
        // Marked before detaching, while the cell is still known; only Land elements mark their
        // cell.
        if (cell != null && level == ElementLevel.Land) {
            cell.cleared = true;
        }
        detach();
        active = false;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isValid() {
        return active && cell != null;
    }

    public boolean isReady() {
        return isValid();
    }

    /**
     * Whether a hit or a tool can take it.
     */
    public boolean isSolid() {
        return true;
    }

    /**
     * Whether its view has an overlay to show or hide.
     */
    public boolean hasDetail() {
        return false;
    }

    /**
     * Fires the element's own event, if it has one; true when it fired.
     */
    protected boolean fire() {
        // ElementBoard ORs these results into its changed flag, so a kind that never fires never
        // keeps a pass from counting as settled.
        return false;
    }

    /**
     * Told after the board moved it down through the given cells.
     */
    protected void moved(Array<BoardCell> cells) {
    }

    /**
     * Off-grid (null) cells and hole cells are not playable.
     */
    public static boolean isPlayable(BoardCell cell) {
        return cell != null && !cell.isEmpty();
    }

    public static boolean hasLand(BoardCell cell) {
        return isPlayable(cell) && cell.getElement(ElementLevel.Land) != null;
    }
}
