/*
 * A plain enum; declaration order fixes the table's type numbers.
 */
package com.lanrario.g.fp.data;

/**
 * Daily mission kind. The mission table's type column is ordinal + 1 (1 Golden, 2 Fruit).
 */
public enum MissionType {
    Golden, Fruit
}
