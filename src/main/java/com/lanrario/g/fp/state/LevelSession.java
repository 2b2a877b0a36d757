/*
 * Ends the level in progress by setting the shared GameState flags: levelFinished true and inGame
 * false.
 */
package com.lanrario.g.fp.state;

/**
 * Marks the end of the level being played. Whether it was won or lost is recorded by the result
 * and fail dialogs (GameState.isLevelWon / isLevelFailed).
 */
public final class LevelSession {
    public static void finish() {
        GameState.levelFinished = true;
        GameState.inGame = false;
    }
}
