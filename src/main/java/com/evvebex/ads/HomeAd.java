/*
 * Decides in its constructor whether there is anything to show. Either way, close() is the single
 * exit: it detaches the group and then notifies the handler set with setOnClose.
 */
package com.evvebex.ads;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.evvebex.oldad.AdImageLoader;
import com.evvebex.oldad.AdLoader;
import com.evvebex.oldad.AdType;

import app.core.util.ConfigParser;
import p.sunmes.les.action.ActionTask;
import p.sunmes.les.callback.Callback;
import p.sunmes.les.callback.EventHandler;
import p.sunmes.les.listener.ButtonClickListener;
import p.sunmes.les.scene.SceneUtils;

/**
 * A full-screen house ad, shown as soon as it is added: the least shown cached full ad over a dim mask, with a close
 * button. A tap on the ad opens its store page. Closing removes it and then calls the close handler. With no cached
 * full ad it closes on its first act, so the handler still runs.
 */
public final class HomeAd extends Group {
    private EventHandler<HomeAd> onClose;

    public HomeAd(String placement) {
        SceneUtils.fitToStage(this);
        String name = AdLoader.getFullAdToShow(false);
        TextureRegion region = name.length() > 0 ? AdImageLoader.loadTexture(name, AdType.fullAd) : null;
        if (region == null) {
            // Closing is deferred to the first act, by which time the caller has had the chance to
            // set onClose. Closing here would find onClose still null.
            addAction(new ActionTask() {
                @Override
                public void run() {
                    close();
                }
            });
            // Returning leaves the group empty, so nothing appears before it closes.
            return;
        }

        Image mask = ConfigParser.newImage();
        mask.setColor(0f, 0f, 0f, 0.7f);
        addActor(mask);

        Image ad = AdBanner.createAdImage(region, name, AdType.fullAd, placement);
        addActor(ad);
        ad.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);

        Image closeButton = SceneUtils.createImage("dialog/guanbi-icon.png");
        addActor(closeButton);
        // The close button is centred on the ad's top-right corner.
        closeButton.setPosition(ad.getRight(), ad.getTop(), Align.center);
        closeButton.addListener(new ButtonClickListener(new Callback() {
            @Override
            public void call() {
                close();
            }
        }));
    }

    public void setOnClose(EventHandler<HomeAd> onClose) {
        this.onClose = onClose;
    }

    private void close() {
        // Removal comes first, so the handler sees the ad already off the stage.
        remove();
        if (onClose != null) {
            onClose.handle(this);
        }
    }
}
