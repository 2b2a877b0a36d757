/*
 * Base for single steps in scene2d action sequences: subclasses supply run(), and act() finishes
 * on the first frame it is reached.
 */
package p.sunmes.les.action;

import com.badlogic.gdx.scenes.scene2d.Action;

/**
 * An action that runs {@link #run()} once when it is reached and then finishes. After
 * {@link #restart()} (as a repeat or a restarted sequence does) it runs once more.
 */
public abstract class ActionTask extends Action {
    private boolean done;

    @Override
    public boolean act(float delta) {
        // The flag keeps run() from firing twice if act is called again without a restart.
        if (!done) {
            done = true;
            run();
        }
        return true;
    }

    @Override
    public void restart() {
        done = false;
    }

    public abstract void run();
}
