/*
 * Each constant carries a column and a row step; BoardCell.getNeighbor multiplies them by a
 * distance, so DownLeft twice from [3,3] gives [1,5].
 */
package com.lanrario.g.fp.data;

/**
 * The eight neighbour directions of a board cell. dx is the column step and dy the row step; rows
 * grow downwards, so Up is row - 1.
 */
public enum Direction {
    Up(0, -1), Down(0, 1), Left(-1, 0), Right(1, 0),
    UpLeft(-1, -1), UpRight(1, -1), DownLeft(-1, 1), DownRight(1, 1);

    public final int dx;
    public final int dy;

    Direction(int dx, int dy) {
        this.dx = dx;
        this.dy = dy;
    }
}
