/*
 * A BaseDialog with a centred two-line message and one button. The button opens the store link,
 * writes the record "Rated" as "1", saves GameData and then closes. Nothing in this class reads
 * that record back.
 */
package com.lanrario.fruitparty.achieve;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.evvebex.ads.AdManager;
import com.lanrario.g.fp.state.GameData;

import p.sunmes.les.callback.Callback;

/**
 * Asks for a rating. "Rate" opens the store page and records "Rated", so the result screen never
 * builds this dialog again; the close button or the back key means "later".
 */
public class RateDialog extends BaseDialog {

    public RateDialog() {
        setBackground("dialog/tanchuang-di.png");

        Label text = createText("Do you enjoy Fruit Party?\nPlease rate it!");
        text.setAlignment(Align.center);
        text.setPosition(background.getX() + background.getWidth() / 2, background.getY() + 420, Align.center);

        Group rate = createButton("RATE", new Callback() {
            @Override
            public void call() {
                AdManager.openStoreLink();
                GameData.getInstance().setRecordMsg("Rated", "1");
                // Saved immediately, so the record survives even if the game is closed right after
                // the store page opens.
                GameData.save();
                close();
            }
        });
        stage.addActor(rate);
        rate.setPosition(background.getX() + background.getWidth() / 2, background.getY() + 150, Align.center);
    }
}
