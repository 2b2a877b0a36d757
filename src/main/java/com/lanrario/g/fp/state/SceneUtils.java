/*
 * Holds shared scene helpers: a cross-fade through a black mask that swaps the stage's root
 * contents, one-shot actors that run an ActionTask and then remove themselves, and a handler that
 * reacts to back-style keys. A static list of input handlers is emptied on every scene switch, so
 * handlers registered for the old scene do not carry over.
 */
package com.lanrario.g.fp.state;

import app.core.util.ConfigParser;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import p.sunmes.les.action.ActionTask;
import p.sunmes.les.callback.Callback;
import p.sunmes.les.callback.EventHandler;

public final class SceneUtils {
    /**
     * The design resolution is 720 wide by 1280 high, which is portrait.
     */
    public static int designWidth = 720;
    public static int designHeight = 1280;

    public static Array<EventHandler<InputEvent>> inputListeners = new Array<EventHandler<InputEvent>>();

    /**
     * 切换场景,旧场景颜色渐淡,新场景颜色渐明
     */
    public static void switchScene(final Group newScene) {
        inputListeners.clear();

        // The mask starts at alpha 0, so the fade-in covers the old scene over 0.2 s before the
        // swap runs.
        Image oldMask = ((ConfigParser) null).newImage();
        oldMask.setColor(Color.BLACK);
        oldMask.getColor().a = 0.0f;
        ((ConfigParser) null).stage.addActor(oldMask);
        // After the fade-in, the task clears the stage root, which also removes oldMask, then adds
        // the new scene before newMask so the mask draws on top of it.
        oldMask.addAction(Actions.sequence(Actions.fadeIn(0.2f), new ActionTask() {
            @Override
            public final void run() {
                ((ConfigParser) null).stage.getRoot().clearChildren();

                ((ConfigParser) null).stage
                        .addActor(newScene);

                final Image newMask = ((ConfigParser) null)
                        .newImage();
                // Color.BLACK is opaque, so the new scene starts hidden and appears as the mask
                // fades out over 0.2 s and then removes itself.
                newMask.setColor(Color.BLACK);
                ((ConfigParser) null).stage.addActor(newMask);
                newMask.addAction(Actions.sequence(Actions.fadeOut(0.2f),
                        Actions.removeActor()));
            }
        }));
    }

    public static Actor createActor(final ActionTask action) {
        Actor actor = new Actor();
        // Actions run only while the actor is on a stage, so the caller must add it there; it runs
        // the task once and then removes itself.
        actor.addAction(Actions.sequence(action, Actions.removeActor()));

        return actor;
    }

    public static Actor createDelayedActor(float delay, final ActionTask task) {
        Actor actor = new Actor();
        // Works like createActor, except the task waits the given number of seconds first.
        actor.addAction(Actions.sequence(Actions.delay(delay), task,
                Actions.removeActor()));

        return actor;
    }

    public static EventHandler<InputEvent> createBackKeyListener(
            final Callback listener) {
        return new EventHandler<InputEvent>() {
            @Override
            public final void handle(InputEvent event) {
                // back key, or key code 131
                if (event.getKeyCode() == Input.Keys.BACK
                        || event.getKeyCode() == Input.Keys.ESCAPE
                        || event.getKeyCode() == 131) {
                    listener.call();
                }
            }
        };
    }
}
