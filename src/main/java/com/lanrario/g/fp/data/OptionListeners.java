/*
 * Four ready-made toggle callbacks, each passing a fixed on or off value to one of the two helpers
 * below.
 */
package com.lanrario.g.fp.data;

import com.lanrario.g.fp.state.GameData;
import p.sunmes.les.callback.Callback;
import p.sunmes.les.manager.SoundManager;

/**
 * Listeners of the music and sound toggles: each stores the choice in GameData, applies it to the
 * SoundManager and saves.
 */
public final class OptionListeners {
    public static final Callback musicOnListener = new Callback() {
        @Override
        public void call() {
            setMusic(true);
        }
    };
    public static final Callback musicOffListener = new Callback() {
        @Override
        public void call() {
            setMusic(false);
        }
    };
    public static final Callback soundOnListener = new Callback() {
        @Override
        public void call() {
            setSound(true);
        }
    };
    public static final Callback soundOffListener = new Callback() {
        @Override
        public void call() {
            setSound(false);
        }
    };

    /**
     * Stores the choice first, then applies it to the sound manager, then saves, so each toggle
     * writes the game data at once; setSound does the same for sound effects.
     */
    private static void setMusic(boolean on) {
        GameData.getInstance().setMusicOn(on);
        SoundManager.getInstance().setMusicEnabled(on);
        GameData.save();
    }

    private static void setSound(boolean on) {
        GameData.getInstance().setSoundEffectOn(on);
        SoundManager.getInstance().setSoundEnabled(on);
        GameData.save();
    }
}
