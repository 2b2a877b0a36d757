/*
 * Guide objects name these by exact constant name in their bombs triples.
 */
package com.lanrario.g.fp.data;

/**
 * Bomb carried by a fruit. The order is the upgrade order: the line bombs come before Cross, and
 * UnionJack (all eight directions) is last.
 */
public enum FruitBombType {
    None, Horizon, Vertical, Cross, UnionJack
}
