/*
 * Neighbour orders shared by board code; ElementBoard.beside walks fourDirections, which also runs
 * clockwise from Up.
 */
package com.lanrario.g.fp.data;

import static com.lanrario.g.fp.data.Direction.*;

/**
 * Fixed direction lists. eightDirections runs clockwise from Up; eightDirectionsRotated is the same
 * list shifted by one, so index i of the two names a neighbour and the next one clockwise.
 */
public final class Directions {
    public static final Direction[] fourDirections = {Up, Right, Down, Left};
    public static final Direction[] eightDirections = {Up, UpRight, Right, DownRight, Down, DownLeft, Left, UpLeft};
    /**
     * Entry i is entry i + 1 of eightDirections, wrapping around so that the last entry is Up.
     */
    public static final Direction[] eightDirectionsRotated = {UpRight, Right, DownRight, Down, DownLeft, Left, UpLeft, Up};
}
