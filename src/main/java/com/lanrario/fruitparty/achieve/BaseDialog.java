/*
 * Subclasses build their content into the stage group with setBackground, initFrame, createText
 * and createButton. show() then starts the mask fade and the content pop and calls the onShow
 * hook. The back key and the close button both go through onBackPressed, which falls through to
 * onContinue and then close, so a subclass can change the behaviour at either step. close hides
 * the dialog, unregisters the back key and runs the onClose callback.
 */
package com.lanrario.fruitparty.achieve;

import app.core.util.ConfigParser;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.utils.Align;
import com.evvebex.ads.AdManager;
import com.lanrario.g.fp.data.ImagePaths;
import com.lanrario.g.fp.state.GameState;
import com.lanrario.game.fp.layers.GameLayer;

import p.sunmes.les.actor.NumberLabel;
import p.sunmes.les.actor.StarActor;
import p.sunmes.les.callback.Callback;
import p.sunmes.les.callback.EventHandler;
import p.sunmes.les.listener.ButtonClickListener;
import p.sunmes.les.scene.SceneUtils;

/**
 * Base of the full-screen dialogs: a dim mask that takes every touch, and the content group
 * {@link #stage} above it. A dialog is added hidden and appears with {@link #show()} (a second
 * call while it is shown does nothing); it keeps its place among its siblings. While it is shown
 * the back key goes to {@link #onBackPressed()}, which closes it unless a subclass says otherwise.
 * The type id only names the dialog's style.
 */
public abstract class BaseDialog extends Group {

    /**
     * Set only through setType; nothing in this class reads it.
     */
    protected int type;
    /**
     * A plain Group, not the scene2d Stage. It is sized to the dialog with its origin centred, so
     * the scale-in in show grows from the middle.
     */
    protected Group stage = new Group();
    protected Image background;
    protected Image closeButton;

    /**
     * panel, titleLabel, stars and hintIcon stay null until initFrame runs.
     */
    protected Image panel;
    protected NumberLabel titleLabel;
    protected StarActor[] stars;
    protected Image hintIcon;

    private Image mask;
    /**
     * Guards show against registering the back key twice.
     */
    private boolean showing;
    private Callback onClose;
    private final EventHandler<InputEvent> backKey = com.lanrario.g.fp.state.SceneUtils.createBackKeyListener(new Callback() {
        @Override
        public void call() {
            onBackPressed();
        }
    });

    public BaseDialog() {
        // ConfigParser.stage must be assigned before any dialog is constructed.
        setSize(ConfigParser.stage.getWidth(), ConfigParser.stage.getHeight());
        mask = ConfigParser.newImage();
        mask.setColor(0, 0, 0, 0.6f);
        addActor(mask);
        stage.setSize(getWidth(), getHeight());
        stage.setOrigin(Align.center);
        addActor(stage);
        // Hidden from the start; only show makes it visible.
        setVisible(false);
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setBackground(String path) {
        background = SceneUtils.createImage(path);
        stage.addActor(background);
        background.setPosition(stage.getWidth() / 2, stage.getHeight() / 2, Align.center);
        closeButton = SceneUtils.createImage("dialog/guanbi-icon.png");
        stage.addActor(closeButton);
        // Placed 20 in from the background's top-right corner. It calls onBackPressed, so a
        // subclass that overrides back handling covers this button too. Calling setBackground
        // again adds a second background and a second button.
        closeButton.setPosition(background.getRight() - 20, background.getTop() - 20, Align.center);
        closeButton.addListener(new ButtonClickListener(new Callback() {
            @Override
            public void call() {
                onBackPressed();
            }
        }));
    }

    /**
     * The level frame: the panel, three star slots along its top (the middle one higher, the
     * outer ones tilted), the level number above them and the goal caption at y + 480.
     */
    public void initFrame() {
        panel = SceneUtils.createImage("dialog/tanchuang-di.png");
        stage.addActor(panel);
        panel.setPosition(stage.getWidth() / 2, stage.getHeight() / 2, Align.center);
        stars = new StarActor[3];
        for (int i = 0; i < stars.length; i++) {
            stars[i] = ImagePaths.createStarIcons();
            SceneUtils.disableTouch(stars[i]);
            stage.addActor(stars[i]);
            stars[i].setOrigin(Align.center);
            // For i = 0, 1, 2 this gives rotations of 15, 0 and -15, x offsets of 150, 300 and
            // 450, and y offsets of 565, 580 and 565 from the panel's corner.
            stars[i].setRotation(15 - 15 * i);
            stars[i].setPosition(panel.getX() + 150 + 150 * i, panel.getY() + (i == 1 ? 580 : 565), Align.center);
        }
        titleLabel = ConfigParser.createHudLabel();
        titleLabel.setAlignment(Align.center);
        stage.addActor(titleLabel);
        titleLabel.setPosition(panel.getX() + panel.getWidth() / 2, panel.getY() + 670, Align.center);
        hintIcon = SceneUtils.createImage("dialog/mubiao-wenzi.png");
        stage.addActor(hintIcon);
        hintIcon.setPosition(panel.getX() + panel.getWidth() / 2, panel.getY() + 480, Align.center);
    }

    public void show() {
        if (showing) {
            return;
        }
        showing = true;
        com.lanrario.g.fp.state.SceneUtils.inputListeners.add(backKey);
        setVisible(true);
        // Clearing actions first restarts the fade and the pop from their start values, even if
        // earlier ones are still running.
        mask.clearActions();
        mask.getColor().a = 0;
        // The mask goes from 0 to 0.6 alpha in 0.2 s while the content scales from 0.8 to 1 in
        // 0.25 s with an overshoot.
        mask.addAction(Actions.alpha(0.6f, 0.2f));
        stage.clearActions();
        stage.setScale(0.8f);
        stage.addAction(Actions.scaleTo(1, 1, 0.25f, Interpolation.swingOut));
        // onShow runs after the animations have started, with the dialog already visible.
        onShow();
    }

    public void onShow() {
    }

    public void close() {
        // There is no showing check here, so every call runs onClose again, even on a hidden
        // dialog.
        showing = false;
        com.lanrario.g.fp.state.SceneUtils.inputListeners.removeValue(backKey, true);
        setVisible(false);
        if (onClose != null) {
            onClose.call();
        }
    }

    public boolean isShowing() {
        return showing;
    }

    public void setOnClose(Callback onClose) {
        this.onClose = onClose;
    }

    public void onBackPressed() {
        onContinue();
    }

    public void onContinue() {
        close();
    }

    /**
     * The retry button's action: counts the retry and plays the level again.
     */
    protected static final Callback retryLevel = new Callback() {
        @Override
        public void call() {
            // Reports the retry for the current level before starting a fresh GameLayer. This one
            // callback is shared by every dialog.
            AdManager.trackRetryLevel(GameState.currentLevel);
            com.lanrario.g.fp.state.SceneUtils.switchScene(new GameLayer());
        }
    };

    /**
     * A brown text on the dialog.
     */
    protected Label createText(String text) {
        Label label = ConfigParser.createLabel(text);
        label.setColor(Color.BROWN);
        // The label is added at the content group's origin; the caller positions it.
        stage.addActor(label);
        return label;
    }

    /**
     * A plain button with its word on it.
     */
    protected static Group createButton(String text, Callback onClick) {
        Group button = new Group();
        Image image = SceneUtils.createImage("dialog/anniu.png");
        button.addActor(image);
        button.setSize(image.getWidth(), image.getHeight());
        Label label = ConfigParser.createLabel(text);
        label.setColor(Color.WHITE);
        label.setSize(button.getWidth(), button.getHeight());
        label.setAlignment(Align.center);
        // The label ignores touches, so taps reach the group's listener.
        label.setTouchable(Touchable.disabled);
        button.addActor(label);
        // A centred origin makes any scaling of the button pivot on its middle.
        button.setOrigin(Align.center);
        button.addListener(new ButtonClickListener(onClick));
        return button;
    }
}
