/*
 * Builds the whole exit dialog in its constructor: a dim mask, the question panel, an optional
 * shrunk full ad and two buttons placed relative to the panel. It registers a back-key handler in
 * the shared input listener list. close() is the path that both unregisters that handler and
 * removes the group, so Stay and the back key end the same way.
 */
package com.evvebex.ads;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.evvebex.oldad.AdImageLoader;
import com.evvebex.oldad.AdLoader;
import com.evvebex.oldad.AdType;

import app.core.util.ConfigParser;
import p.sunmes.les.callback.Callback;
import p.sunmes.les.callback.EventHandler;
import p.sunmes.les.listener.ButtonClickListener;
import p.sunmes.les.scene.SceneUtils;

/**
 * Asks before quitting, shown as soon as it is added: "Exit" ends the game, "Stay" or the back key closes the dialog.
 * While it is open it takes the back key. Where a full ad is cached it is shown above the question, smaller; a tap on
 * it opens its store page.
 */
public final class ExitAd extends Group {
    private final EventHandler<InputEvent> backListener = com.lanrario.g.fp.state.SceneUtils
            .createBackKeyListener(new Callback() {
                @Override
                public void call() {
                    close();
                }
            });

    public ExitAd(String placement) {
        // Sizing to the stage first gives getWidth and getHeight the values that every placement
        // below uses.
        SceneUtils.fitToStage(this);
        Image mask = ConfigParser.newImage();
        mask.setColor(0f, 0f, 0f, 0.7f);
        addActor(mask);

        String name = AdLoader.getFullAdToShow(true);
        // An empty name means no full ad is available. region is also null when the texture does
        // not load, and both cases lay out without the ad.
        TextureRegion region = name.length() > 0 ? AdImageLoader.loadTexture(name, AdType.fullAd) : null;

        // The question panel sits in the middle, or lower when the ad goes above it.
        Image panel = SceneUtils.createImage("ad/tuichu-di.png");
        addActor(panel);
        panel.setPosition(getWidth() / 2f, region == null ? getHeight() / 2f : getHeight() / 2f - 250f, Align.center);

        if (region != null) {
            Image ad = AdBanner.createAdImage(region, name, AdType.fullAd, placement);
            // Shrinks the ad to 60 percent, so 600x900 becomes 360x540, then rests its bottom 20
            // above the panel's top.
            ad.setSize(ad.getWidth() * 0.6f, ad.getHeight() * 0.6f);
            addActor(ad);
            ad.setPosition(getWidth() / 2f, panel.getTop() + 20f, Align.bottom);
        }

        Image exitButton = SceneUtils.createImage("ad/tuichu-anniu.png");
        addActor(exitButton);
        // The two buttons sit 130 to either side of the panel's centre and 40 above its bottom, so
        // they move with the panel when the ad pushes it down.
        exitButton.setPosition(panel.getX(Align.center) - 130f, panel.getY() + 40f, Align.bottom);
        exitButton.addListener(new ButtonClickListener(new Callback() {
            @Override
            public void call() {
                Gdx.app.exit();
            }
        }));

        Image stayButton = SceneUtils.createImage("ad/quxiao-anniu.png");
        addActor(stayButton);
        stayButton.setPosition(panel.getX(Align.center) + 130f, panel.getY() + 40f, Align.bottom);
        stayButton.addListener(new ButtonClickListener(new Callback() {
            @Override
            public void call() {
                close();
            }
        }));

        com.lanrario.g.fp.state.SceneUtils.inputListeners.add(backListener);
    }

    private void close() {
        // Removal is by identity, so only this dialog's listener is taken out.
        com.lanrario.g.fp.state.SceneUtils.inputListeners.removeValue(backListener, true);
        remove();
    }
}
