/*
 * An immutable pair built by AdLoader and ordered by the show-count comparators.
 */
package com.evvebex.ads;

/**
 * A house ad that can be shown: its index in AdLoader's list and how often it has been shown.
 */
public final class AdEntry {
    public final int index;
    public final int showTimes;

    public AdEntry(int index, int showTimes) {
        this.index = index;
        this.showTimes = showTimes;
    }
}
