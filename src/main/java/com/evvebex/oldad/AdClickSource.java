/*
 * Supplies the map of clicked ads, keyed by ad name, that AdLoader skips.
 */
package com.evvebex.oldad;

import java.util.Map;

public interface AdClickSource {
	Map<String, Boolean> getClickedAds();
}
