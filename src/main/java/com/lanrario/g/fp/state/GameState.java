package com.lanrario.g.fp.state;

import com.lanrario.g.fp.config.LevelConfig;
import p.sunmes.les.res.DataLoader;

/**
 * All state is static and shared across scenes.
 */
public final class GameState {

    public static int currentLevel;
    public static int[] collectedFruits;
    public static int moves;
    public static LevelConfig currentLevelConfig;
    public static boolean isLevelWon;
    public static boolean isLevelFailed;
    public static boolean levelFinished;
    public static boolean inGame;

    public static boolean isSoundOn;
    public static boolean isMusicOn;
    public static int score = 0;

    /**
     * 获取关卡数量
     */
    public static int getLevelCount() {
        // Counts the loaded LevelConfig rows on every call. It neither reads nor updates the
        // score field.
        return DataLoader.instance().getAll(LevelConfig.class).size();
    }
}
