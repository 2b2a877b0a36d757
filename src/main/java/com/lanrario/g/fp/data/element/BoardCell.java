/*
 * Models one grid position as three element slots, board coordinates and a view position.
 * ElementBoard creates the cells and resolves neighbours by column and row. Elements enter through
 * setElement and leave through clear, which ElementBase.detach calls. ElementBase.destroy sets the
 * cleared flag that ElementBoard's water spreading reads.
 */
package com.lanrario.g.fp.data.element;

import com.lanrario.g.fp.data.Direction;
import com.lanrario.g.fp.data.ElementLevel;
import com.lanrario.g.fp.data.element.ts.SpacerElement;

/**
 * One grid cell of a level. It holds at most one element per ElementLevel. A hole (isEmpty) is a
 * cell outside the board shape; it keeps no elements. Rows grow downwards, so Up is row - 1. The
 * pixel position is the view's, set when the board is laid out.
 */
public class BoardCell {
    final ElementBoard board;
    private final int column;
    private final int row;
    final boolean empty;
    /**
     * One slot per ElementLevel, indexed by ordinal; null means nothing stands on that level.
     */
    private final ElementBase[] elements = new ElementBase[ElementLevel.values().length];
    /** The Land element here was destroyed at some time (a water cell counts it as a path). */
    boolean cleared;
    private float x;
    private float y;

    BoardCell(ElementBoard board, int column, int row, boolean empty) {
        this.board = board;
        this.column = column;
        this.row = row;
        this.empty = empty;
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public boolean isEmpty() {
        return empty;
    }

    /**
     * A hole, or a cell walled off by a spacer.
     */
    public boolean isBlocked() {
        return empty || getElement(ElementLevel.Land) instanceof SpacerElement;
    }

    public ElementBase getElement(ElementLevel level) {
        return elements[level.ordinal()];
    }

    /**
     * The next cell in that direction, or null outside the grid.
     */
    public BoardCell getNeighbor(Direction direction) {
        return getNeighbor(direction, 1);
    }

    public BoardCell getNeighbor(Direction direction, int distance) {
        // Steps distance times along the direction, so Up 2 from [3,5] gives [3,3]; holes come
        // back as cells, and only positions off the grid give null.
        return board.getCell(column + direction.dx * distance, row + direction.dy * distance);
    }

    /**
     * One of the eight cells around this one; chain links may be diagonal.
     */
    public boolean isAdjacent(BoardCell other) {
        // There is no hole check here: [2,3] and [3,4] are adjacent, while [2,3] and [4,3] are
        // not.
        return other != null && other != this && Math.abs(other.column - column) <= 1
                && Math.abs(other.row - row) <= 1;
    }

    /**
     * Puts the element in the slot of its own level, replacing whatever is there.
     */
    public void setElement(ElementBase element) {
        // Does not remove the element from any other cell, so a moving element must be detached
        // first.
        elements[element.level.ordinal()] = element;
        element.cell = this;
    }

    void clear(ElementBase element) {
        // Clears only while the slot still holds this element, so a late detach never wipes out a
        // newcomer.
        if (elements[element.level.ordinal()] == element) {
            elements[element.level.ordinal()] = null;
        }
    }

    @Override
    public String toString() {
        return "[" + column + "," + row + "]";
    }
}
