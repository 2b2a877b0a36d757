/*
 * Sound step for action sequences; the constructor argument is not kept, and nothing plays while
 * SoundManager has sound turned off.
 */
package com.lanrario.game.fp.layers;

import p.sunmes.les.action.ActionTask;
import p.sunmes.les.manager.SoundManager;

final class PlayThrowSoundTask extends ActionTask {
    PlayThrowSoundTask(final GameLayer.ItemClickListener itemClickListener) {
    }
    
    @Override
    public final void run() {
        // Plays the throw sound when a sequence reaches this task.
        SoundManager.getInstance().playSound("sound/sound_throw.mp3");
    }
}
