package com.lanrario.game.fp.layers;

import core.stage.util.ConfigParser;
import com.lanrario.g.fp.ui.Popup;
import p.sunmes.les.action.ActionTask;

final class GameLayer$59 extends ActionTask {
    
    GameLayer$59(final GameLayer gameLayer) {
    }
    
    @Override
    public final void run() {
        // Each run creates a new Popup, attaches it to ConfigParser.gameOver, then shows it.
        final Popup popup = new Popup();
        ConfigParser.gameOver.addActor(popup);
        popup.show();
    }
}
