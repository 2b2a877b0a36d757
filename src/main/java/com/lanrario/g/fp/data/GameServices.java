/*
 * Prints each unlock, step total and score to standard output with its id; Achieves calls these
 * with its constant names as the ids.
 */
package com.lanrario.g.fp.data;

/**
 * Stand-in for the platform games service (achievements and leaderboards). There is no such
 * service here: it only logs what it is told.
 */
public final class GameServices {

    public static void unlock(String id) {
        System.out.println("GameServices unlock " + id);
    }

    public static void setSteps(String id, int count) {
        System.out.println("GameServices steps " + id + " = " + count);
    }

    public static void submitScore(String id, long score) {
        System.out.println("GameServices score " + id + " = " + score);
    }
}
