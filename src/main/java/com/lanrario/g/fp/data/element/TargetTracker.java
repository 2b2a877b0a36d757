/*
 * Maps a rectangle of relative coordinates onto a shared ElementBoard: getCell adds the
 * rectangle's origin and reads the board, so every query sees the live board. getCells, canSelect
 * and contains use those bounds to limit board cells and hit checks to the rectangle, while
 * getMaxSteps passes straight to EliminateRules.
 */
package com.lanrario.g.fp.data.element;

import com.badlogic.gdx.utils.Array;
import com.lanrario.g.fp.game.EliminateRules;

/**
 * A rectangle of the level: a sub-board that is played on, or a golden area. Cell coordinates
 * passed to getCell are relative to the rectangle, with y = 0 its top row.
 */
public class TargetTracker {
    private final ElementBoard board;
    private final int column;
    private final int startRow;
    private final int columnCount;
    private final int rowCount;

    /**
     * Package-private, so rectangles are built only from within this package; the bounds stay
     * fixed for the object's life.
     */
    TargetTracker(ElementBoard board, int column, int startRow, int columnCount, int rowCount) {
        this.board = board;
        this.column = column;
        this.startRow = startRow;
        this.columnCount = columnCount;
        this.rowCount = rowCount;
    }

    public int getColumn() {
        return column;
    }

    public int getStartRow() {
        return startRow;
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getColumnCount() {
        return columnCount;
    }

    /**
     * For a rectangle at column 2 and startRow 5, getCell(1, 0) reads board cell (3, 5).
     */
    public BoardCell getCell(int x, int y) {
        return board.getCell(column + x, startRow + y);
    }

    /**
     * The cells of the rectangle that are part of the board, row by row.
     */
    public Array<BoardCell> getCells() {
        Array<BoardCell> cells = new Array<>();
        for (int y = 0; y < rowCount; y++) {
            for (int x = 0; x < columnCount; x++) {
                BoardCell cell = getCell(x, y);
                if (!cell.isEmpty()) {
                    cells.add(cell);
                }
            }
        }
        return cells;
    }

    /**
     * The absolute row of the rectangle's bottom row.
     */
    public int getTargetRow() {
        // With startRow 5 and rowCount 3 the rows are 5, 6 and 7, so this gives 7.
        return startRow + rowCount - 1;
    }

    /**
     * A cell that can be hit; with inside set it must also lie in this rectangle.
     */
    public boolean canSelect(BoardCell cell, boolean inside) {
        return EliminateRules.canEliminate(cell, false) && (!inside || contains(cell));
    }

    public int getMaxSteps(BoardCell cell) {
        return EliminateRules.getBlastRange(cell);
    }

    /**
     * Bounds are half-open: column 2 with columnCount 4 covers columns 2 to 5, and column 6 is
     * outside.
     */
    boolean contains(BoardCell cell) {
        return cell.getColumn() >= column && cell.getColumn() < column + columnCount
                && cell.getRow() >= startRow && cell.getRow() < startRow + rowCount;
    }
}
