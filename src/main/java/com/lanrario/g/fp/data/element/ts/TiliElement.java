/*
 * Holds a pickup's move value on the Land level; fire hands the element to the bound listener,
 * which does the collecting.
 */
package com.lanrario.g.fp.data.element.ts;

import com.lanrario.g.fp.data.ElementLevel;
import com.lanrario.g.fp.data.element.ElementBase;
import p.sunmes.les.callback.EventHandler;

/**
 * A pickup worth 1 or 2 extra moves. It does not fall. It is collected (its listener fires) at the
 * first fall step that finds an empty cell next to it, that is once a neighbouring element was
 * cleared.
 */
public class TiliElement extends ElementBase {
    private final int value;
    private EventHandler<TiliElement> listener;

    public TiliElement(int value) {
        super(ElementLevel.Land);
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public void bindListener(EventHandler<TiliElement> listener) {
        this.listener = listener;
    }

    @Override
    public boolean isSolid() {
        return false;
    }

    @Override
    protected boolean fire() {
        // Without a listener, fire reports false. There is no once-only flag here, so each fire
        // with a listener bound calls it again and returns true.
        if (listener == null) {
            return false;
        }
        listener.handle(this);
        return true;
    }
}
