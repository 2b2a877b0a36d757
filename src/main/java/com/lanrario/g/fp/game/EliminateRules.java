/*
 * Static rules on board cells: canEliminate accepts any non-null cell that is not empty, and
 * getBlastRange measures the longest straight walk from a cell.
 */
package com.lanrario.g.fp.game;

import com.lanrario.g.fp.data.Direction;
import com.lanrario.g.fp.data.element.BoardCell;

/**
 * Which cells bombs and chains may hit. A hit needs a cell of the board shape (not a hole); a bomb
 * line walks from its cell to the grid edge and passes over holes without stopping. The static check
 * has no rectangle, so its second argument narrows nothing; TargetTracker.canSelect narrows the same
 * check to its own rectangle.
 */
public final class EliminateRules {

    public static boolean canEliminate(BoardCell cell, boolean inside) {
        // The null check comes first, so a null cell returns false instead of throwing.
        return cell != null && !cell.isEmpty();
    }

    /**
     * The most steps from the cell to the grid edge along a row or column. No line in any direction
     * is longer, so a walk of this many steps covers every cell a bomb can reach.
     */
    public static int getBlastRange(BoardCell cell) {
        int range = 0;
        for (Direction direction : new Direction[]{Direction.Up, Direction.Down, Direction.Left, Direction.Right}) {
            int steps = 0;
            // Counts distances 1, 2, 3 and so on until getNeighbor returns null; if it yields
            // cells at distances 1 to 3 and null at 4, steps is 3.
            while (cell.getNeighbor(direction, steps + 1) != null) {
                steps++;
            }
            range = Math.max(range, steps);
        }
        return range;
    }

    private EliminateRules() {
    }
}
