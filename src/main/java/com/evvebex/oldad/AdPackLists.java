/*
 * Bundled fallback ad lists in the saved format: name:version entries separated by #, with a
 * trailing #. AdLoader.loadCachedLists uses them on non-iOS builds when no list has been saved,
 * turning # into newlines before parsing.
 */
package com.evvebex.oldad;

/**
 * In local mode, the version given here is recorded for an ad when its bundled image is copied,
 * and it is later compared against the versions in server lists.
 */
public final class AdPackLists {

	// -----------------------//
	public static String iconAdPackList = "com.bellelio.graden.mania.fruits.party:"+1
	    +"#"+"com.bellelio.penguin.run:"+1
		+"#" + "com.marblelab.jungle.marble.blast2:" + 1
		+"#" + "com.mongome.jungle.monkey2:" + 1
		+"#" + "com.marblelab.candy.frozen:" + 1
		+"#" + "com.marblelab.jungle.marble.blast:" + 1
		+"#" + "com.savgame.jungle.panda.run:" + 1
		+"#" + "com.gamerace.jungle.motorbike.racing:" + 1
		+"#" + "com.marblelab.fruit.line.mania:" + 1
		+"#" + "com.mongome.jungle.monkey.saga:" + 1
		+"#" + "com.savgame.candy.blast.legend:" + 1
		+"#" + "com.bikerace.motorbike.hill.climb:" + 1
		+"#" + "com.evvebex.panda.bubble.pop:" + 1
		+"#" + "com.marblelab.bunny.run:"+13
		+"#";
	// -----------------------//
	
	// -----------------------//
	public static String fullAdPackList =  "com.bellelio.graden.mania.fruits.party:"+1
		+"#"+"com.bellelio.penguin.run:"+1
		+"#" + "com.marblelab.jungle.marble.blast2:" + 1
		+"#" + "com.marblelab.bunny.run:" + 1
		+"#" + "com.savgame.jungle.panda.run:" + 1
		+"#" + "com.marblelab.candy.frozen:" + 1
		+"#" + "com.marblelab.jungle.marble.blast:" + 1
		+"#" + "com.sukame.penguin.adventure:" + 1
		+"#" + "com.bikerace.motorbike.hill.climb:" + 1
		+"#" + "com.mongome.jungle.monkey.saga:" + 1
		+"#" + "com.evvebex.panda.bubble.pop:" + 1
		+"#";
	// -----------------------//
	
}
