/*
 * Stores a cover's layer count and tells an optional listener when it is destroyed.
 */
package com.lanrario.g.fp.data.element.ts;

import com.lanrario.g.fp.data.ElementLevel;
import com.lanrario.g.fp.data.element.ElementBase;

/**
 * A grass cover on the BaseUp level. Each fruit cleared above it peels one layer; the tile below is
 * untouched until the cover is gone.
 */
public class GroundCover extends ElementBase {
    private int layers;
    private GrassUpEvents listener;

    public GroundCover(int layers) {
        super(ElementLevel.BaseUp);
        this.layers = layers;
    }

    public int getLayers() {
        return layers;
    }

    /**
     * Layers are only stored; this class never destroys itself when they reach 0.
     */
    public void setLayers(int layers) {
        this.layers = layers;
    }

    public void setListener(GrassUpEvents listener) {
        this.listener = listener;
    }

    @Override
    public void destroy() {
        // The listener runs before super.destroy, while the element has not yet gone through the
        // base removal.
        if (listener != null) {
            listener.onBeforeDie(this);
        }
        super.destroy();
    }
}
