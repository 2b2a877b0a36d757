/*
 * Base ApplicationListener that ties a subclass's stage to the libGDX lifecycle.
 */
package p.sunmes.les;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Stage;

import app.core.util.ConfigParser;

/**
 * The application: create() runs setup() (which makes the stage), publishes the stage to the
 * helpers and as input processor, adds the loading overlay, then runs loadAssets() and createScene().
 * Each frame the screen is cleared and the stage acts and draws.
 */
public abstract class BaseScreen implements ApplicationListener {
    protected int designWidth;
    protected int designHeight;
    protected Stage stage;

    protected abstract void setup();

    public abstract void loadAssets();

    protected abstract void createScene();

    @Override
    public void create() {
        // setup must assign stage, because every following line in create reads it.
        setup();
        ConfigParser.stage = stage;
        Gdx.input.setInputProcessor(stage);
        // The overlay goes in before createScene, so actors the scene adds later are drawn above
        // it unless they are reordered.
        ConfigParser.loadingOverlay = ConfigParser.newImage();
        ConfigParser.loadingOverlay.setColor(0, 0, 0, 0.5f);
        stage.addActor(ConfigParser.loadingOverlay);
        loadAssets();
        createScene();
    }

    @Override
    public void resize(int width, int height) {
        // The true argument centres the camera on the viewport after the resize.
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void render() {
        // Clears with whatever clear colour GL currently holds; none is set here.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // Acting before drawing makes each frame show the state left by this frame's actions.
        stage.act(Gdx.graphics.getDeltaTime());
        stage.draw();
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }
}
