/*
 * Orders AdEntry by showTimes alone; index plays no part.
 */
package com.evvebex.oldad;

import com.evvebex.ads.AdEntry;

import java.util.Comparator;

/**
 * Full ads shown fewer times come first. The sort is stable, so equal counts keep the list order.
 */
final class FullAdOrder implements Comparator<AdEntry> {
	@Override
	public int compare(AdEntry a, AdEntry b) {
		// Integer.compare keeps the sign right for any pair of counts.
		return Integer.compare(a.showTimes, b.showTimes);
	}
}
