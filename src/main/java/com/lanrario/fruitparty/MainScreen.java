/*
 * Sets up the game's libGDX screen. setup fixes a 720x1280 design size, configures the asset
 * loader and builds the stage. loadAssets registers the data tables and particle effects.
 * createScene wires key handling, shows the splash layer and loads the rest of the configuration.
 * The shared input-listener list in the game's own SceneUtils is cleared when the scene is created
 * and on dispose, so key events reach only listeners registered by the current scene.
 */
package com.lanrario.fruitparty;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.CpuSpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ScalingViewport;
import com.evvebex.oldad.AdConstants;
import com.lanrario.g.fp.config.LevelConfig;
import com.lanrario.g.fp.config.DiamondPriceConfig;
import com.lanrario.g.fp.config.MissionConfig;
import com.lanrario.g.fp.config.ItemConfig;
import com.lanrario.g.fp.config.StarRewardConfig;

import p.sunmes.les.BaseScreen;
import p.sunmes.les.res.Assets;
import p.sunmes.les.res.DataLoader;
import p.sunmes.les.scene.SceneUtils;
import com.lanrario.game.fp.layers.SplashLayer;
import com.lanrario.g.fp.state.GameState;
import com.lanrario.fp.util.ParticleCache;
import com.lanrario.g.fp.data.ImagePaths;
import app.core.util.ConfigParser;

/**
 * Game entrance
 *
 * @see BaseScreen
 */
public final class MainScreen extends BaseScreen {


    @Override
    protected void setup() {

        // These are virtual units: the Scaling.fit viewport below scales this 720x1280 area to the
        // screen, keeps its aspect ratio and letterboxes any extra space.
        designWidth = 720;
        designHeight = 1280;

        // These Assets settings are assigned before Assets.getInstance().init(batch) runs below.
        Assets.usePacked = true;
        Assets.atlasPath = "PAK/pack.png.atlas";
        Assets.cacheAssets = true;
        Assets.loadFromNetwork = false;
        Assets.assetRoot = "resource";
        Assets.verbose = false;
        // The start menu's "more games" link opens the store.
        AdConstants.storeUrl = "https://play.google.com/store/apps";

        SceneUtils.defaultFilter = Texture.TextureFilter.Linear;

        // The Android back key is delivered to the stage as a key event instead of closing the
        // activity.
        Gdx.input.setCatchBackKey(true);


        // The stage is given this batch and so does not own it; dispose releases it separately.
        CpuSpriteBatch batch = new CpuSpriteBatch();

        ScalingViewport viewport = new ScalingViewport(Scaling.fit, designWidth, designHeight);

        stage = new Stage(viewport, batch);

        Assets.getInstance().init(batch);


        // Both result flags are reset so no win or loss from an earlier run carries over.
        GameState.isLevelFailed = false;
        GameState.isLevelWon = false;
    }


    @Override
    protected void createScene() {
        // The clear color is black with zero alpha.
        Gdx.gl.glClearColor(0, 0, 0, 0);

        // Listeners left by an earlier scene are removed before the stage listener below starts
        // forwarding to them.
        com.lanrario.g.fp.state.SceneUtils.inputListeners.clear();
        stage.addListener(new InputListener() {
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                // the most recently registered listener receives the key event
                if (com.lanrario.g.fp.state.SceneUtils.inputListeners.size > 0) {
                    com.lanrario.g.fp.state.SceneUtils.inputListeners.get(com.lanrario.g.fp.state.SceneUtils.inputListeners.size-1).handle(event);
                }
                // Forwarding does not consume the event; the return value comes from the default
                // InputListener.
                return super.keyDown(event, keycode);
            }
        });

        Actor splash = new SplashLayer();
        stage.addActor(splash);

        if (ImagePaths.gameStarted) {
        }
        ConfigParser.loadingOverlay.setVisible(false);
        ConfigParser.loadConfig();


    }

    @Override
    public void loadAssets() {

        if (ImagePaths.tutorialShown){
        }

        DataLoader.preload = true;

        if (ImagePaths.soundPlaying){
        }

        DataLoader.verbose = false;
        // Each data file is bound to the config class its rows load into. Rows are later looked up
        // with DataLoader.instance().get(class, id).
        DataLoader.instance().register("data/level.txt", LevelConfig.class);
        DataLoader.instance().register("data/shop.txt", DiamondPriceConfig.class);
        DataLoader.instance().register("data/mission.txt", MissionConfig.class);
        DataLoader.instance().register("data/daily.txt", ItemConfig.class);
        DataLoader.instance().register("data/achivement.txt", StarRewardConfig.class);
        DataLoader.instance().load();



        ParticleCache.loadAll();
    }

    @Override
    public void dispose() {

        com.lanrario.g.fp.state.SceneUtils.inputListeners.clear();
        // The stage is disposed first and its batch after it, because the stage does not release a
        // batch it was handed.
        stage.dispose();
        stage.getBatch().dispose();
    }
}
