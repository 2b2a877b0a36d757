/*
 * Checks that IconAdOrder and FullAdOrder sort ad entries by their second constructor value,
 * ascending, and keep list order on ties.
 */
package com.evvebex.oldad;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.utils.Array;
import com.evvebex.ads.AdEntry;

import org.junit.Test;

import java.util.Comparator;

public class AdOrderTest {

    private static String order(Comparator<AdEntry> comparator) {
        Array<AdEntry> ads = new Array<AdEntry>();
        ads.add(new AdEntry(0, 3));
        ads.add(new AdEntry(1, 1));
        ads.add(new AdEntry(2, 0));
        ads.add(new AdEntry(3, 1));
        ads.sort(comparator);
        StringBuilder indices = new StringBuilder();
        for (AdEntry ad : ads) {
            indices.append(ad.index);
        }
        return indices.toString();
    }

    @Test
    public void fewerShowsFirstAndTiesKeepListOrder() {
        // Values 3, 1, 0, 1 for indices 0 to 3 sort as index 2 (0), then 1 and 3 (both 1) in list
        // order, then 0 (3), giving "2130".
        assertEquals("2130", order(new IconAdOrder()));
        assertEquals("2130", order(new FullAdOrder()));
    }
}
