/*
 * Static front for the platform ad and analytics hooks: every call goes through getAdCallback,
 * which returns the installed AdCallback or lazily builds a do-nothing default, so callers work
 * before setAdCallback runs or with no platform layer at all. The track methods turn game actions
 * into event names and pass them to recordEvent through sendEvent. showFullAdDelayed schedules an
 * in-house ad through a scene2d action chain, and values in the setting preferences gate icon ads
 * and in-game full ads. A shared instance carries mode, level and id, all zero.
 */
package com.evvebex.ads;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.evvebex.oldad.AdConstants;

import app.core.util.ConfigParser;
import p.sunmes.les.action.ActionTask;
import p.sunmes.les.callback.Callback;
import p.sunmes.les.callback.EventHandler;

public class AdManager {

    /**
     * Shared by all static methods; null means the default below is built on the next
     * getAdCallback call.
     */
    private static AdCallback callback;

    public static AdCallback getAdCallback() {
        if(callback==null) {
            // The default reports ads as disabled but online and never has a video ready. It never
            // allows canShowAd, and it answers fetches itself without any network, so callers
            // still get their handler called.
            callback = new AdCallback() {
                @Override
                public boolean isEnabled() {return false;}
                @Override
                public boolean isOnline() {return true;}
                @Override
                public boolean isVideoReady() {return false;}
                @Override
                public void preload() {}
                @Override
                public void onAdWatched(String placement) {}
                @Override
                public void onChargeDone(String productId, int chargeAmount) {}
                @Override
                public void recordEvent(String placement) {}
                @Override
                public void recordEventValue(String placement, int value) {}
                @Override
                public void pause() {}
                @Override
                public void resume() {}
                @Override
                public void destroy() {}
                @Override
                public void hideBanner() {}
                @Override
                public void showBanner() {}
                @Override
                public void showFullAd() {}
                // Echoes the requested name back as the value, so a caller receives its own key
                // rather than a fetched string.
                @Override
                public void fetchString(String placement, EventHandler<String> callback) { callback.handle(placement); }
                // Always hands true to the caller's handler.
                @Override
                public void fetchFlag(EventHandler<Boolean> callback) { callback.handle(true); }
                @Override
                public boolean canShowAd(Callback callback) { return false; }
                @Override
                public String[] getProductIds() { return new String[] { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" }; }
            };
        }

        return callback;
    }

    /**
     * Passing null drops the current hooks; the next getAdCallback call then rebuilds the default.
     */
    public static void setAdCallback(AdCallback callback) {
        AdManager.callback = callback;
    }

    /**
     * Readiness comes from isOnline, not isVideoReady; with the default hooks this is true.
     */
    public static boolean isAdReady() {
        return getAdCallback().isOnline();
    }

    /**
     * The from argument is ignored; only the event name reaches recordEvent.
     */
    private static void sendEvent(String from, String eventName) {
        getAdCallback().recordEvent(eventName);
    }

    /**
     * The name is not passed on, because fetchFlag takes only the handler.
     */
    public static void checkFlag(String name, EventHandler<Boolean> callback) {
        getAdCallback().fetchFlag(callback);
    }

    public static void fetchString(String name, EventHandler<String> callback) {
        getAdCallback().fetchString(name, callback);
    }

    public static void trackClickVideo(String videoName) {
        sendEvent(videoName, "clickVideoBtn");
    }

    public static void trackWatchVideoDone(String videoName) {
        sendEvent(videoName, "watchVideoDone");
    }

    /**
     * ConfigParser.format puts the number into the pattern, so each level yields its own event
     * name.
     */
    public static void trackPassLevel(int level) {
        sendEvent("GameLayer", ConfigParser.format("passLevel%d", level));
    }

    public static void trackRetryLevel(int level) {
        sendEvent("GameLayer", ConfigParser.format("retryLevel%d", level));
    }

    public static void trackUseItem(int itemId) {
        sendEvent("GameLayer", ConfigParser.format("useItem%d", itemId));
    }

    public static void trackChargeButton(String source, int productId) {
        sendEvent(source, ConfigParser.format("clickChargeButtonId%d", productId));
    }

    public static void trackChargeDone(String source, int productId) {
        sendEvent(source, ConfigParser.format("chargeDoneId%d", productId));
    }

    public static void showFullAdDelayed(float delay, final String adName, final Callback canShow) {
        // Runs only while the hooks report ads as not enabled; otherwise nothing is scheduled.
        if(!getAdCallback().isEnabled()) {
            // A throwaway actor carries the sequence: it waits delay seconds, runs the task, then
            // removes itself from its stage.
            Actor show = new Actor();
            show.addAction(Actions.sequence(Actions.delay(delay), new ActionTask() {
                @Override
                public void run() {
                    // The in-house ad is added only when canShowAd refuses and the
                    // showInGameFullAd setting, false by default, holds the string true.
                    if(!getAdCallback().canShowAd(canShow)) {
                        Preferences cfg = Gdx.app.getPreferences("setting");
                        if ("true".equals(cfg.getString("showInGameFullAd", "false"))) {
                            ((ConfigParser) null).stage.addActor(new HomeAd(adName));
                        }
                    }
                }
            }, Actions.removeActor()));

            ((ConfigParser) null).stage.addActor(show);
        }
    }

    public static void openStoreLink() {
        if(Gdx.app.getType()== Application.ApplicationType.Android) {
            Gdx.net.openURI(AdConstants.storeUrl);
        } else {
            Gdx.net.openURI(AdConstants.storeUrl);
        }
    }

    /**
     * Defaults to true when the showIconAd setting has never been written.
     */
    public static boolean isIconAdEnabled() {
        Preferences cfg = Gdx.app.getPreferences("setting");
        return "true".equals(cfg.getString("showIconAd", "true"));
    }

    /**
     * Built with the no-argument constructor, so mode, level and id are all zero.
     */
    private static final AdManager instance = new AdManager();

    public static AdManager getInstance() {
        return instance;
    }

    public void onGameStart() {
        sendEvent("GameLayer", "gameStart");
    }

    public final byte mode;
    public final byte level;
    public final int id;

    public AdManager() {
        this((byte) 0, (byte) 0, 0);
    }

    public AdManager(byte mode, byte level, int id) {
        this.mode = mode;
        this.level = level;
        this.id = id;
    }
}
