/*
 * Builds image buttons from dialog art that all share one tap handler; the caller positions and
 * adds them.
 */
package com.lanrario.fp.util;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

import p.sunmes.les.callback.Callback;
import p.sunmes.les.listener.ButtonClickListener;
import p.sunmes.les.scene.SceneUtils;

/**
 * Stand-in for the platform games service buttons (achievements, leaderboards): no such service
 * is connected, so a tap only tells the player that it is not available.
 */
public final class LzmaCodec {

    public static Image achievementButton() {
        return createButton("dialog/pingtai-chengjiu.png");
    }

    public static Image leaderboardButton() {
        return createButton("dialog/pingtai-paihang.png");
    }

    /**
     * Each call loads a fresh image and listener, so buttons can sit on several screens at once.
     */
    private static Image createButton(String path) {
        Image button = SceneUtils.createImage(path);
        button.addListener(new ButtonClickListener(new Callback() {
            @Override
            public void call() {
                SceneUtils.showFadingMessage("Not available");
            }
        }));
        return button;
    }
}
