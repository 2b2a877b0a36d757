/*
 * BoardCell keeps one element slot per constant, indexed by ordinal.
 */
package com.lanrario.g.fp.data;

/**
 * The three element slots of a board cell, bottom to top: the ground tile, its cover, and the
 * element that stands on the cell.
 */
public enum ElementLevel {
    Base, BaseUp, Land
}
