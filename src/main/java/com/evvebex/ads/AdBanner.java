/*
 * Builds up to three tappable icon images from AdLoader's icon list and records each new show in
 * the "setting" preferences. ExitAd and HomeAd use the same createAdImage for their full-ad
 * images.
 */
package com.evvebex.ads;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.evvebex.oldad.AdImageLoader;
import com.evvebex.oldad.AdLoader;
import com.evvebex.oldad.AdType;

import p.sunmes.les.callback.Callback;
import p.sunmes.les.listener.ButtonClickListener;

/**
 * The house-ad icons of a screen: up to three cached icon ads, the least shown first, filled centre, left, right.
 * Each icon made here counts one show; a tap opens the ad's store page and reports the click.
 */
public final class AdBanner {
    private final Image[] images = new Image[3];

    public AdBanner(String placement) {
        Preferences cfg = Gdx.app.getPreferences("setting");
        Array<AdEntry> ads = AdLoader.getIconAdsToShow();
        int count = 0;
        // The loop stops at three images or at the end of the list. An ad whose texture does not
        // load takes no slot and its count is not raised; with the second of four ads missing, the
        // slots hold the first, third and fourth.
        for (int i = 0; i < ads.size && count < images.length; i++) {
            String name = AdLoader.iconAdList[ads.get(i).index];
            TextureRegion region = AdImageLoader.loadTexture(name, AdType.iconAd);
            if (region != null) {
                images[count++] = createAdImage(region, name, AdType.iconAd, placement);
                // Stores the count this entry was read with, plus one, under the ad's own key.
                cfg.putInteger(name + "_showTimes_iconad", ads.get(i).showTimes + 1);
            }
        }
        // A single flush after the loop writes all the count changes at once.
        cfg.flush();
    }

    public Image getCenterImage() {
        // Null when no icon loaded; the left and right getters are likewise null when fewer than
        // two or three icons loaded.
        return images[0];
    }

    public Image getLeftImage() {
        return images[1];
    }

    public Image getRightImage() {
        return images[2];
    }

    /**
     * An image of the ad that opens the ad's store page when tapped and reports the click.
     */
    static Image createAdImage(TextureRegion region, final String name, final AdType type, final String placement) {
        Image image = new Image(region);
        image.addListener(new ButtonClickListener(new Callback() {
            @Override
            public void call() {
                // The ad's name is used as the app id of the store page.
                Gdx.net.openURI("https://play.google.com/store/apps/details?id=" + name);
                AdLoader.reportAdEvent(name, type, placement);
            }
        }));
        return image;
    }
}
