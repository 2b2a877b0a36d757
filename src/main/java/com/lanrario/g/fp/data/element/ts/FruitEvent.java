/*
 * Keeps a water cell's wet state and a separate announced flag; fire makes the cell wet, marks it
 * announced and notifies the listener.
 */
package com.lanrario.g.fp.data.element.ts;

import com.lanrario.g.fp.data.ElementLevel;
import com.lanrario.g.fp.data.element.ElementBase;
import p.sunmes.les.callback.EventHandler;

/**
 * A water cell on the Base level. Sources are wet from the start. A dry one turns wet once the
 * element on it has been cleared and a water cell next to it is wet; the listener hears it once,
 * when it turns wet (sources at the first water step).
 */
public class FruitEvent extends ElementBase {
    private boolean wet;
    /**
     * Kept apart from wet because sources start wet yet must still be announced at their first
     * fire.
     */
    private boolean announced;
    private EventHandler<FruitEvent> listener;

    public FruitEvent(boolean wet) {
        super(ElementLevel.Base);
        this.wet = wet;
    }

    public boolean isWet() {
        return wet;
    }

    public void bindListener(EventHandler<FruitEvent> listener) {
        this.listener = listener;
    }

    @Override
    protected boolean fire() {
        // Any later fire returns false without calling the listener.
        if (announced) {
            return false;
        }
        wet = true;
        announced = true;
        if (listener != null) {
            listener.handle(this);
        }
        return true;
    }
}
