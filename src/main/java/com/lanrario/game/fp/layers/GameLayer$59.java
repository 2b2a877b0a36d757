package com.lanrario.game.fp.layers;

import app.core.util.ConfigParser;
import com.lanrario.g.fp.achieve.BoosterPanel;
import p.sunmes.les.action.ActionTask;

final class GameLayer$59 extends ActionTask {
    
    GameLayer$59(final GameLayer gameLayer) {
    }
    
    @Override
    public final void run() {
        // Each run creates a new BoosterPanel, attaches it to ConfigParser.stage, then shows it.
        final BoosterPanel popup = new BoosterPanel();
        ConfigParser.stage.addActor(popup);
        popup.show();
    }
}
