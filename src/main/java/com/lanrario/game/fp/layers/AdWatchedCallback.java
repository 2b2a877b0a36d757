/*
 * Applies the video reward once the ad layer reports an outcome. A true result adds 5 stamina,
 * refreshes the map's stamina label, plays the reward effect, stamps the watch time, saves and
 * removes the video button. False or null changes nothing, so the button stays.
 */
package com.lanrario.game.fp.layers;

import com.lanrario.fruitparty.achieve.RewardFlyEffect;
import com.lanrario.g.fp.state.GameData;
import com.evvebex.ads.AdManager;

import p.sunmes.les.callback.EventHandler;

final class AdWatchedCallback implements EventHandler {
    private WatchAdRewardHandler handler;

    AdWatchedCallback(WatchAdRewardHandler handler) {
        this.handler = handler;
    }

    @Override
    public void handle(Object obj) {
        // The cast is unchecked; a non-Boolean argument throws ClassCastException here.
        Boolean abc = (Boolean) obj;
        if (abc != null && abc) {
            GameData.getStamina().increaseValue(5f);
            handler.mapLayer.showStamina();
            RewardFlyEffect.spawnReward(
                    handler.mapLayer,
                    handler.mapLayer.getWidth() / 2,
                    handler.mapLayer.getHeight() / 2, 5);

            // 获得奖励后才记录时间
            GameData.getInstance().setRecordMsg("WatchVideoTime",
                    String.valueOf(System.currentTimeMillis()));

            GameData.save();

            handler.group.remove();
            AdManager.trackWatchVideoDone("MainMapLayer");
        }

    }
}
