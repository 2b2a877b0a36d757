/*
 * Holds one global debug switch, off unless code sets it.
 */
package com.lanrario.g.fp.data;

public final class GameConfig {
    public static boolean debugMode = false;
}
