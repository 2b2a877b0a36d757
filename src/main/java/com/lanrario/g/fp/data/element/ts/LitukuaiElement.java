/*
 * A soil tile that tells its optional listener before the base destroy runs; it holds no other
 * state.
 */
package com.lanrario.g.fp.data.element.ts;

import com.lanrario.g.fp.data.ElementLevel;
import com.lanrario.g.fp.data.element.ElementBase;

/**
 * A soil (grass) tile on the Base level. Clearing the fruit above it removes it when no cover lies
 * on it; Collect levels count these, golden areas are collected once none is left in them.
 */
public class LitukuaiElement extends ElementBase {
    private GrassEvents listener;

    public LitukuaiElement() {
        super(ElementLevel.Base);
    }

    public void setListener(GrassEvents listener) {
        this.listener = listener;
    }

    @Override
    public void destroy() {
        // Notified first, so the listener can still inspect the tile before the base removal.
        if (listener != null) {
            listener.onBeforeDie(this);
        }
        super.destroy();
    }
}
