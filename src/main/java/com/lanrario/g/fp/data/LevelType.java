/*
 * createLevelIcon builds the goal picture's path from the constant's name.
 */
package com.lanrario.g.fp.data;

/**
 * Goal of a level. The level table's type column is ordinal + 1 (1 Fruits ... 6 UnLock).
 */
public enum LevelType {
    Fruits, Flower, Golden, Collect, Destroy, UnLock
}
