/*
 * Click listener that turns a scene2d click into either a Callback or an ActionTask, with an
 * optional shared sound played first.
 */
package p.sunmes.les.listener;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import p.sunmes.les.action.ActionTask;
import p.sunmes.les.callback.Callback;
import p.sunmes.les.manager.SoundManager;

/**
 * Plays {@link #clickSound} on a click, then calls its callback or runs its task.
 */
public class ButtonClickListener extends ClickListener {
    /**
     * Shared by every listener; null plays nothing.
     */
    public static String clickSound;

    private final Callback callback;
    private final ActionTask task;

    public ButtonClickListener(Callback callback) {
        this.callback = callback;
        this.task = null;
    }

    public ButtonClickListener(ActionTask task) {
        this.callback = null;
        this.task = task;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        if (clickSound != null) {
            SoundManager.getInstance().playSound(clickSound);
        }
        // Each constructor sets exactly one of callback and task; callback is checked first.
        if (callback != null) {
            callback.call();
        } else {
            // run() is called directly, not through act(), so the once-only flag of ActionTask is
            // bypassed and the task runs on every click.
            task.run();
        }
    }
}
