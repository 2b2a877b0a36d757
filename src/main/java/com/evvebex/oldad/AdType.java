/*
 * Passed to texture loading and click reports to tell the two kinds apart.
 */
package com.evvebex.oldad;

/**
 * The two kinds of house ad: the small icons of the start menu and the full-screen ads.
 */
public enum AdType {
	iconAd, fullAd
}
