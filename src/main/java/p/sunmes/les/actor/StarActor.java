/*
 * Two-state toggle built from two child actors, only one of them visible at a time; a
 * ButtonClickListener turns taps into state changes and optional callbacks.
 */
package p.sunmes.les.actor;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import p.sunmes.les.callback.Callback;
import p.sunmes.les.listener.ButtonClickListener;

/**
 * Shows its "on" actor when checked and its "off" actor otherwise; it starts unchecked. A click
 * flips the state and calls the listener of the new state. setChecked only changes what is shown.
 */
public class StarActor extends Group {
    private final Actor on;
    private final Actor off;
    private boolean checked;
    private Callback onListener;
    private Callback offListener;

    public StarActor(Actor on, Actor off) {
        this.on = on;
        this.off = off;
        // off is added first, so on draws above it in the same place.
        addActor(off);
        addActor(on);
        // Sized to the larger of the two in each direction; for example, 40x30 and 36x44 give
        // 40x44.
        setSize(Math.max(on.getWidth(), off.getWidth()), Math.max(on.getHeight(), off.getHeight()));
        setChecked(false);
        addListener(new ButtonClickListener(new Callback() {
            @Override
            public void call() {
                // The flip happens first, so the listener chosen is the one for the state just
                // entered; a missing listener means the click only toggles.
                setChecked(!checked);
                Callback listener = checked ? onListener : offListener;
                if (listener != null) {
                    listener.call();
                }
            }
        }));
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        on.setVisible(checked);
        off.setVisible(!checked);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setOnListener(Callback onListener) {
        this.onListener = onListener;
    }

    public void setOffListener(Callback offListener) {
        this.offListener = offListener;
    }
}
