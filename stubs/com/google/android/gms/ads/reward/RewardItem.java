// Stand-in for the AdMob SDK interface of the same name: the game's ad controllers use it as a type only.
package com.google.android.gms.ads.reward;

/**
 * The reward of a watched video.
 */
public interface RewardItem {
}
