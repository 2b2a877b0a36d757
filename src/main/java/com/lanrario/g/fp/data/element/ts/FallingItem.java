/*
 * Holds a one-time watered flag on the Land level; fire sets the flag and tells the bound
 * listener.
 */
package com.lanrario.g.fp.data.element.ts;

import com.lanrario.g.fp.data.ElementLevel;
import com.lanrario.g.fp.data.element.ElementBase;
import p.sunmes.les.callback.EventHandler;

/**
 * A seed. It does not fall. It is watered (its listener fires, once) when it stands on or next to
 * a wet water cell; Flower levels count the seeds collected.
 */
public class FallingItem extends ElementBase {
    private boolean watered;
    private EventHandler<FallingItem> listener;

    public FallingItem() {
        super(ElementLevel.Land);
    }

    public void bindListener(EventHandler<FallingItem> listener) {
        this.listener = listener;
    }

    @Override
    public boolean isSolid() {
        return false;
    }

    @Override
    protected boolean fire() {
        // A second fire returns false and does not call the listener again, so a seed is counted
        // once.
        if (watered) {
            return false;
        }
        // Set before the listener runs, so a fire made from inside the listener returns false.
        watered = true;
        if (listener != null) {
            listener.handle(this);
        }
        return true;
    }
}
