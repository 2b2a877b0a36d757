package com.lanrario.g.fp.data;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the platform games service (achievements and leaderboards). There is no such
 * service here: it only records, in memory, what it is told, and logs it.
 */
public final class GameServices {
    private static final Set<String> unlocked = new HashSet<String>();
    private static final Map<String, Integer> steps = new HashMap<String, Integer>();
    private static final Map<String, Long> scores = new HashMap<String, Long>();

    public static void unlock(String id) {
        unlocked.add(id);
        System.out.println("GameServices unlock " + id);
    }

    public static void setSteps(String id, int count) {
        steps.put(id, count);
        System.out.println("GameServices steps " + id + " = " + count);
    }

    public static void submitScore(String id, long score) {
        scores.put(id, score);
        System.out.println("GameServices score " + id + " = " + score);
    }
}
